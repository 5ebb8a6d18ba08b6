/*
 * Describes how a monthly reminder repeats relative to its start date: on the same day number, on
 * the first, a middle or the last occurrence of the start weekday, or on the month's last day.
 * title turns a type plus the start date into a label built from string resources. The four array
 * functions supply ordered option sets whose indexes serve as spinner positions, and
 * spinnerPositionOf maps a type back to its index.
 */
package com.meldaro.diaries.entities.enums

import android.content.Context
import com.meldaro.diaries.pets.R
import java.util.Calendar

enum class ReminderPeriodMonthType {
    DayInCalendar,// 14th
    StartWeekOfMonth,// first Monday
    WeekOfMonth,// 2-5 Monday
    EndWeekOfMonth,// last monday
    LastDayOfMonth; // last day

    companion object {

        /**
         * Works in two steps. First the type, and for weekday types also the start date's
         * DAY_OF_WEEK, picks a string resource; then only DayInCalendar gets the day number
         * appended.
         */
        fun title(type: ReminderPeriodMonthType, context: Context, startDate: Calendar): String {
            val titleRes: Int
            when (type) {
                DayInCalendar -> titleRes = R.string.custom_period_month_on_day
                // Only the start weekday is read here, not which occurrence of it the date is.
                // Calendar yields DAY_OF_WEEK values 1 to 7, so else means Saturday.
                StartWeekOfMonth -> titleRes = when (startDate.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> R.string.custom_period_monthly_first_sunday
                    Calendar.MONDAY -> R.string.custom_period_monthly_first_monday
                    Calendar.TUESDAY -> R.string.custom_period_monthly_first_tuesday
                    Calendar.WEDNESDAY -> R.string.custom_period_monthly_first_wednesday
                    Calendar.THURSDAY -> R.string.custom_period_monthly_first_thursday
                    Calendar.FRIDAY -> R.string.custom_period_monthly_first_friday
                    else -> R.string.custom_period_monthly_first_saturday
                }
                // The weekday's occurrence in the month: values 2, 3 and 4 pick second, third and
                // fourth; anything else gives the "fifth" label. The 15th is always the third of
                // its weekday, whatever day the week starts on.
                WeekOfMonth -> titleRes = when (startDate.get(Calendar.DAY_OF_WEEK_IN_MONTH)) {
                    // Example: a Tuesday on the 10th has DAY_OF_WEEK_IN_MONTH 2, which gives the
                    // second-Tuesday label.
                    2 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> R.string.custom_period_monthly_second_sunday
                        Calendar.MONDAY -> R.string.custom_period_monthly_second_monday
                        Calendar.TUESDAY -> R.string.custom_period_monthly_second_tuesday
                        Calendar.WEDNESDAY -> R.string.custom_period_monthly_second_wednesday
                        Calendar.THURSDAY -> R.string.custom_period_monthly_second_thursday
                        Calendar.FRIDAY -> R.string.custom_period_monthly_second_friday
                        else -> R.string.custom_period_monthly_second_saturday
                    }
                    3 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> R.string.custom_period_monthly_third_sunday
                        Calendar.MONDAY -> R.string.custom_period_monthly_third_monday
                        Calendar.TUESDAY -> R.string.custom_period_monthly_third_tuesday
                        Calendar.WEDNESDAY -> R.string.custom_period_monthly_third_wednesday
                        Calendar.THURSDAY -> R.string.custom_period_monthly_third_thursday
                        Calendar.FRIDAY -> R.string.custom_period_monthly_third_friday
                        else -> R.string.custom_period_monthly_third_saturday
                    }
                    4 -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> R.string.custom_period_monthly_fourth_sunday
                        Calendar.MONDAY -> R.string.custom_period_monthly_fourth_monday
                        Calendar.TUESDAY -> R.string.custom_period_monthly_fourth_tuesday
                        Calendar.WEDNESDAY -> R.string.custom_period_monthly_fourth_wednesday
                        Calendar.THURSDAY -> R.string.custom_period_monthly_fourth_thursday
                        Calendar.FRIDAY -> R.string.custom_period_monthly_fourth_friday
                        else -> R.string.custom_period_monthly_fourth_saturday
                    }
                    else -> when (startDate.get(Calendar.DAY_OF_WEEK)) {
                        // Days 29 to 31 of a month have occurrence 5 and reach this branch.
                        Calendar.SUNDAY -> R.string.custom_period_monthly_fifth_sunday
                        Calendar.MONDAY -> R.string.custom_period_monthly_fifth_monday
                        Calendar.TUESDAY -> R.string.custom_period_monthly_fifth_tuesday
                        Calendar.WEDNESDAY -> R.string.custom_period_monthly_fifth_wednesday
                        Calendar.THURSDAY -> R.string.custom_period_monthly_fifth_thursday
                        Calendar.FRIDAY -> R.string.custom_period_monthly_fifth_friday
                        else -> R.string.custom_period_monthly_fifth_saturday
                    }
                }
                // As with StartWeekOfMonth, the last-occurrence label depends on the weekday
                // alone.
                EndWeekOfMonth -> titleRes = when (startDate.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> R.string.custom_period_monthly_last_sunday
                    Calendar.MONDAY -> R.string.custom_period_monthly_last_monday
                    Calendar.TUESDAY -> R.string.custom_period_monthly_last_tuesday
                    Calendar.WEDNESDAY -> R.string.custom_period_monthly_last_wednesday
                    Calendar.THURSDAY -> R.string.custom_period_monthly_last_thursday
                    Calendar.FRIDAY -> R.string.custom_period_monthly_last_friday
                    else -> R.string.custom_period_monthly_last_saturday
                }
                else -> titleRes = R.string.custom_period_last_day_of_month
            }
            // Nothing is inserted between the resource text and the number: a start date on the
            // 14th yields the resource string followed directly by 14, so any spacing must come
            // from the string itself.
            if (DayInCalendar == type) {
                return context.getString(titleRes) + startDate.get(Calendar.DAY_OF_MONTH)
            } else {
                return context.getString(titleRes)
            }
        }

        /**
         * DayInCalendar comes first in every option array below, so it is always at position 0;
         * each function builds a new array on each call.
         */
        fun betweenWeekOfMonth(): Array<ReminderPeriodMonthType> {
            return arrayOf(DayInCalendar, WeekOfMonth)
        }

        /**
         * Adds the last-weekday option after WeekOfMonth, so EndWeekOfMonth sits at position 2
         * here.
         */
        fun endWeekOfMonth(): Array<ReminderPeriodMonthType> {
            return arrayOf(DayInCalendar, WeekOfMonth, EndWeekOfMonth)
        }

        /**
         * The only set with StartWeekOfMonth, and it has no WeekOfMonth.
         */
        fun firstWeekOfMonth(): Array<ReminderPeriodMonthType> {
            return arrayOf(DayInCalendar, StartWeekOfMonth)
        }

        /**
         * The largest set, with four types, and the only one holding LastDayOfMonth, at position
         * 3.
         */
        fun lastDayOfMonth(): Array<ReminderPeriodMonthType> {
            return arrayOf(DayInCalendar, WeekOfMonth, EndWeekOfMonth, LastDayOfMonth)
        }

        /**
         * Returns the type's index in the given array, or -1 when it is absent: WeekOfMonth in
         * endWeekOfMonth() gives 1, and LastDayOfMonth in firstWeekOfMonth() gives -1.
         */
        fun spinnerPositionOf(type: ReminderPeriodMonthType, data: Array<ReminderPeriodMonthType>): Int {
            return data.indexOf(type)
        }
    }
}
