/*
 * Orders reminders so that those with status Active come before all others, and treats every other
 * pair as equal.
 */
package com.meldaro.diaries.util;

import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.enums.ReminderStatus;

import java.util.Comparator;

final class ReminderComparator<T> implements Comparator<T> {

    public static final ReminderComparator INSTANCE = new ReminderComparator();

    public final int compareByStatus(Reminder o1, Reminder o2) {
        int result = 0;

        ReminderStatus firstStatus = o1.getStatus();
        ReminderStatus secondStatus = o2.getStatus();

        // Active against any other status gives -1, the reverse gives 1, and two different
        // non-Active statuses give 0.
        if (firstStatus != secondStatus) {
            if (firstStatus == ReminderStatus.Active) {
                result = -1;
            } else if (secondStatus == ReminderStatus.Active) {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public int compare(T first, T second) {
        // Both arguments must be Reminder instances; anything else fails with ClassCastException.
        return this.compareByStatus((Reminder) first, (Reminder) second);
    }
}
