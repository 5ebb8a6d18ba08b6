/*
 * Variant of ReminderDialog that deletes the reminder instead of finishing it, with its own
 * warning and button text. It reports zero remaining events, so no database count is run and the
 * "events remain" line is never added. The parent still reschedules alarms and runs the optional
 * action after the delete.
 */
package com.meldaro.diaries.ui.reminder;

import android.content.Context;

import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Reminder;

import org.jetbrains.annotations.NotNull;

public final class DeleteReminderDialog extends ReminderDialog {
    public DeleteReminderDialog(@NotNull Context context, @NotNull final Reminder reminder) {
        super(context, reminder);
    }

    @Override
    protected int getWarningRes() {
        return R.string.delete_reminder_warning;
    }

    @Override
    protected int getPositiveButtonRes() {
        return R.string.bottom_sheet_delete;
    }

    @Override
    protected void saveReminder(@NotNull Reminder reminder) {
        DatabaseManager.INSTANCE.getHelper().deleteReminder(reminder);
    }

    @Override
    protected long countRemainingEvents(@NotNull Reminder reminder) {
        // Called from the parent constructor; a zero here skips the remaining-events line.
        return 0L;
    }
}
