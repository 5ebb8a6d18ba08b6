/*
 * AlertDialog builder that confirms an action on a reminder. The message is a warning resource,
 * plus a line with the reminder's event count when that count is non-zero. The positive button
 * calls saveReminder, then reschedules the next alarm, then runs the optional action set via
 * setAction. The four protected hooks are called from this constructor, so subclass overrides run
 * before any subclass constructor code; the default hooks finish the reminder.
 */
package com.meldaro.diaries.ui.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.logic.schedule.AlarmScheduler;

import org.jetbrains.annotations.NotNull;

public class ReminderDialog extends AlertDialog.Builder {
    /**
     * Read at click time, so it can be set any time before the user presses the positive button.
     */
    private Runnable action;

    public ReminderDialog(@NotNull Context context, @NotNull final Reminder reminder) {
        super(context);
        String warning = context.getString(getWarningRes());
        final long eventCount = countRemainingEvents(reminder);
        if (eventCount != 0L) {
            // For example, a count of 3 gives "<warning>\n\n<events remain>: 3".
            warning += "\n\n" + context.getString(R.string.events_remain) + ": " + eventCount;
        }
        setMessage(warning);
        // A null listener makes cancel simply dismiss the dialog.
        setNegativeButton(R.string.dialog_button_cancel, null);
        setPositiveButton(getPositiveButtonRes(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveReminder(reminder);
                // Rescheduling runs after the save so the next alarm reflects the changed
                // reminder.
                new AlarmScheduler().scheduleNext(context);
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    protected int getWarningRes() {
        return R.string.reminder_finish_warning;
    }

    protected int getPositiveButtonRes() {
        return R.string.dialog_button_yes;
    }

    protected void saveReminder(@NotNull Reminder reminder) {
        DatabaseManager.INSTANCE.getHelper().finishReminder(reminder);
    }

    protected long countRemainingEvents(@NotNull Reminder reminder) {
        return DatabaseManager.INSTANCE.getHelper().countEventsForReminder(reminder.getId());
    }

    /**
     * Returns this typed as ReminderDialog, so it can be chained before the Builder's own methods.
     */
    public final ReminderDialog setAction(@NotNull Runnable action) {
        this.action = action;
        return this;
    }

}
