/*
 * Callbacks for four actions on one Reminder: finish, edit, delete and showing its events.
 */
package com.meldaro.diaries.components.callbacks.reminder;

import com.meldaro.diaries.entities.Reminder;

public interface ReminderActions {

    void onFinishReminder(Reminder reminder);

    void onEditReminder(Reminder reminder);

    void onDeleteReminder(Reminder reminder);

    void onShowReminderEvents(Reminder reminder);
}
