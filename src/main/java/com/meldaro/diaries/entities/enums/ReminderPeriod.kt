/*
 * Enumerates the options for how a reminder repeats, each with a spinner position and string
 * resources for its title and for its unit name.
 */
package com.meldaro.diaries.entities.enums

import android.support.annotation.StringRes
import com.meldaro.diaries.pets.R

enum class ReminderPeriod(val spinnerPosition: Long, @StringRes val titleResId: Int, @StringRes val nameResId: Int) {
    /**
     * -1 marks no spinner position or no name resource. Once and Other share position -1, and only
     * the four periods from EveryDay to EveryYear carry a name resource.
     */
    Once(-1L, R.string.reminder_period_single_title, -1),
    EveryDay(0L, R.string.reminder_period_every_day_title, R.string.reminder_period_day_name),
    EveryWeek(1L, R.string.reminder_period_every_week_title, R.string.reminder_period_week_name),
    EveryMonth(2L, R.string.reminder_period_every_month_title, R.string.reminder_period_month_name),
    EveryYear(3L, R.string.reminder_period_every_year_title, R.string.reminder_period_year_name),
    EveryWeekday(4L, R.string.reminder_period_every_weekday, -1),
    EveryWeekend(5L, R.string.reminder_period_every_weekend, -1),
    Other(-1,  R.string.reminder_period_other_title, -1);

    companion object {
        fun getCustomReminderValues(): MutableList<ReminderPeriod> {
            // Exactly those four named units, in a new list on each call.
            return mutableListOf(EveryDay, EveryWeek, EveryMonth, EveryYear)
        }
    }
}
