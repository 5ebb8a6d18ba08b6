package com.meldaro.diaries.components.callbacks.reminder;

import com.meldaro.diaries.entities.Reminder;

/**
 * Callbacks for the actions taken on a reminder.
 */
public interface ReminderActions {

    void onReminderOpened(Reminder reminder);

    void onReminderCompleted(Reminder reminder);

    void onReminderDeferred(Reminder reminder);

    void onReminderRemoved(Reminder reminder);
}
