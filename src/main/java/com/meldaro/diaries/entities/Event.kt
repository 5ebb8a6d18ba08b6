/*
 * An event tied to a category, reminder and profile. Its status moves between Scheduled, Deferred,
 * Missed and Completed as it is rescheduled or marked done. Both defer methods end in defer, which
 * chooses Missed when the new time has already passed. The completion setters stamp a completion
 * time, and clearing completion recalculates the status from schedule. Dates are stored as strings
 * in yyyy-MM-dd HH:mm:ss form.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.util.Logger
import java.util.Calendar
import java.util.Date

data class Event(
    @DatabaseField(columnName = "category_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var category: Category? = null,
    @DatabaseField(columnName = "reminder_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var reminder: Reminder? = null,
    @DatabaseField(columnName = "profile_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var profile: Profile? = null,
    @DatabaseField(dataType = DataType.ENUM_STRING, unknownEnumName = "Scheduled")
    var status: EventStatus = EventStatus.Scheduled,
    @DatabaseField var text: String? = null,
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    var schedule: Date? = null,
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    var completed: Date? = null,
    @DatabaseField(columnName = "show_alarm") var showAlarm: Boolean = true,
    @DatabaseField var comment: String? = null
) : Entity() {

    fun defer(date: Date) {
        Logger.INSTANCE.log("Defered to: $date")
        schedule = date
        // schedule was assigned on the previous line, so the assertion holds; a date even one
        // millisecond before now gives Missed.
        status = if (schedule!!.before(Calendar.getInstance().time)) EventStatus.Missed else EventStatus.Deferred
    }

    /**
     * Shifts from the current schedule, not from now; for example, 10:00 plus 15 becomes 10:15,
     * and defer then sets the status.
     */
    fun deferByMinutes(minutes: Int) {
        Logger.INSTANCE.log("Deferred by: $minutes")
        val cal = Calendar.getInstance()
        cal.time = schedule
        cal.add(Calendar.MINUTE, minutes)
        val newDate = cal.time
        defer(newDate)
    }

    var isCompleted: Boolean
        get() = status == EventStatus.Completed
        /**
         * The rename keeps this setter's JVM signature from colliding with the
         * setCompleted(Boolean) function below.
         */
        @JvmName("setCompletedFlag") set(value) = setCompleted(value)

    fun setCompleted(value: Boolean) {
        if (value) {
            status = EventStatus.Completed
            completed = Calendar.getInstance().time
        } else {
            // Clearing completion needs a non-null schedule and returns the status to Missed or
            // Scheduled, never to Deferred.
            status = if (schedule!!.before(Calendar.getInstance().time)) EventStatus.Missed else EventStatus.Scheduled
            completed = null
        }
    }

    @JvmName("setCompletedAt")
    fun setCompleted(date: Date) {
        status = EventStatus.Completed
        completed = date
    }
}
