package com.meldaro.diaries.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.meldaro.diaries.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date and time helpers: the settings format, the user's date and time formats, and day arithmetic.
 */
object DateFormatter {

    private const val SETTINGS_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /** Formats a date for storing in the settings. */
    fun format(date: Date): String = SimpleDateFormat(SETTINGS_FORMAT, Locale.US).format(date)

    fun parse(value: String?): Date? = value?.let { SimpleDateFormat(SETTINGS_FORMAT, Locale.US).parse(it) }

    fun formatDate(context: Context, date: Date): String = DateFormat.getMediumDateFormat(context).format(date)

    fun formatTime(context: Context, date: Date): String = DateFormat.getTimeFormat(context).format(date)

    fun formatDateTime(context: Context, date: Date): String = formatDate(context, date) + " " + formatTime(context, date)

    /** A day header: "Today", "Yesterday" or "Tomorrow" before the date when it is one of those. */
    fun formatTitle(context: Context, day: Date): String {
        val date = DateUtils.formatDateTime(context, day.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)
        val days = daysBetween(startOfDay(Calendar.getInstance()), startOfDay(toCalendar(day)))
        return if (Math.abs(days) > 1) date
        else DateUtils.getRelativeTimeSpanString(day.time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString() + ", " + date
    }

    fun formatDeferLength(minutes: Int, context: Context): String =
            if (minutes % 60 == 0) context.getString(R.string.defer_length_hours, minutes / 60)
            else context.getString(R.string.defer_length_minutes, minutes)

    fun is24HourFormat(context: Context): Boolean = DateFormat.is24HourFormat(context)

    fun toCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    fun toDate(calendar: Calendar): Date = calendar.time

    /** The time as it is kept: to the minute. */
    fun saveTime(date: Date): Date = normalize(toCalendar(date)).time

    /** Clears the seconds and milliseconds. */
    fun normalize(calendar: Calendar): Calendar {
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    fun startOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        return normalize(calendar)
    }

    fun endOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar
    }

    fun truncateTime(date: Date): Date = startOfDay(toCalendar(date)).time

    /** Identifies the day of a date, for keying sections by day. */
    fun getDateKey(date: Date): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(date)

    /** The day of the week from 1 (Monday) to 7 (Sunday). */
    fun dayOfWeek(calendar: Calendar): Int = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    /** Whole days from the day of start to the day of end. */
    fun daysBetween(start: Calendar, end: Calendar): Int {
        val from = startOfDay(toCalendar(start.time)).timeInMillis
        val to = startOfDay(toCalendar(end.time)).timeInMillis
        return Math.round((to - from) / DateUtils.DAY_IN_MILLIS.toDouble()).toInt()
    }
}
