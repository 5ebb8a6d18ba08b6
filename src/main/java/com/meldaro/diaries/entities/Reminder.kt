/*
 * A stored reminder whose regime controller sets how far one span moves a date, and which works
 * out its end date, its completion status and its events. calculateEndDate and prolong step a
 * calendar forward with addMedicationsDays until it passes the current time, counting each added
 * span in autoProlongCount. checkIsCompleted and prolong save the reminder through the shared
 * database helper after they change it. events adds scheduler-built events on the days that
 * hasVirtualMedicationsInDay accepts. completeDate must be set before prolong, checkIsCompleted
 * without autoProlong, hasVirtualMedicationsInDay or events with repeats runs, since each reads it
 * with !!.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.enums.ReminderRegime
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.DiaryHelper
import com.meldaro.diaries.util.Range
import java.util.Calendar
import java.util.Date

data class Reminder(
    @DatabaseField(columnName = "category_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1") var category: Category? = null,
    @DatabaseField(columnName = "profile_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1") var profile: Profile? = null,
    @DatabaseField var text: String? = null,
    @DatabaseField(columnName = "start_date", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING) var startDate: Date? = null,
    @DatabaseField(columnName = "complete_date", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING) var completeDate: Date? = null,
    @DatabaseField(columnName = "regime_controller_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1") var regimeController: RegimeController = RegimeController(),
    @DatabaseField(columnName = "is_alarm") var isAlarm: Boolean = true,
    @DatabaseField(columnName = "auto_prolong") var autoProlong: Boolean = true,
    @DatabaseField(columnName = "show_alarm") var showAlarm: Boolean = true,
    @DatabaseField(columnName = "auto_prolong_count") var autoProlongCount: Int = 0,
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING, defaultValue = "Active") var status: ReminderStatus = ReminderStatus.Active,
    @DatabaseField var comment: String? = null
) : Entity() {

    /**
     * Moves calendar forward by one regime span. Cycle moves it by its one-day cycle, and any other
     * regime throws.
     */
    fun addMedicationsDays(calendar: Calendar) {
        when (regimeController.regime) {
            ReminderRegime.Period, ReminderRegime.EveryDay, ReminderRegime.Once, ReminderRegime.CertainDays -> {
                DiaryHelper.INSTANCE.shiftDate(calendar, regimeController.daysCountType, regimeController.daysCount)
            }
            ReminderRegime.Cycle -> {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            else -> {
                throw IllegalStateException("MedicationRegime is not supported: ${regimeController.regime}")
            }
        }
    }

    /**
     * Returns the last day covered by the reminder's spans, counting from startDate. Example with
     * Cycle and autoProlong off: a Monday start moves to Tuesday, then back one day, giving
     * Monday. autoProlongCount is raised in memory here but not saved.
     */
    fun calculateEndDate(): Date {
        val endDate = Calendar.getInstance().also {
            it.time = startDate
        }

        if (autoProlong) {
            addMedicationsDays(endDate)
            // Each span added past the first one counts as one auto-prolongation.
            while (endDate.before(Calendar.getInstance())) {
                autoProlongCount++
                addMedicationsDays(endDate)
            }
        } else {
            addMedicationsDays(endDate)
        }

        // The stepped date is the first day of the next span, so one day is taken off to make the
        // end inclusive.
        endDate.add(Calendar.DAY_OF_MONTH, -1)

        return endDate.time
    }

    fun checkIsCompleted() {
        val today = Calendar.getInstance()
        // Today is set to midnight, so a completeDate earlier on the same day does not count as
        // past.
        DateFormatter.startOfDay(today)
        // An auto-prolonged reminder is always marked Active, whatever its dates are.
        if (autoProlong) {
            if (status != ReminderStatus.Active) {
                status = ReminderStatus.Active
                DatabaseManager.INSTANCE.helper.saveEntity(this, Reminder::class.java)
            }
        } else {
            // The reminder counts as Completed once completeDate is before today, or when no
            // events are stored for it. Each branch saves only when the status actually changes.
            if (DateFormatter.toCalendar(completeDate!!).before(today) || DatabaseManager.INSTANCE.helper.countEventsForReminder(id) == 0L) {
                if (status != ReminderStatus.Completed) {
                    status = ReminderStatus.Completed
                    DatabaseManager.INSTANCE.helper.saveEntity(this, Reminder::class.java)
                }
            } else {
                if (status != ReminderStatus.Active) {
                    status = ReminderStatus.Active
                    DatabaseManager.INSTANCE.helper.saveEntity(this, Reminder::class.java)
                }
            }
        }
    }

    val isCompleted: Boolean
        get() = status == ReminderStatus.Completed

    /**
     * The stored events scheduled from start to end. withRepeats adds the events an auto-prolonged
     * reminder will have on the days past its complete date; withProfile gives each event this
     * reminder's profile.
     */
    fun events(start: Date, end: Date, withProfile: Boolean, withRepeats: Boolean): List<Event> {
        // Keeps only the stored events scheduled within start to end, with both ends included.
        // Every event must have a non-null schedule.
        val events = DatabaseManager.INSTANCE.helper.getEventsForReminder(id, Range())
                .filter { !it.schedule!!.before(start) && !it.schedule!!.after(end) }.toMutableList()
        if (withRepeats) {
            // Walks one day at a time from midnight of start through end. Each day is then at
            // midnight, as the exact match for Period needs.
            val day = DateFormatter.startOfDay(DateFormatter.toCalendar(start))
            while (!day.time.after(end)) {
                if (hasVirtualMedicationsInDay(day)) {
                    ReminderScheduler(this).addEventsForDay(true, events, day)
                }
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        if (withProfile) {
            events.forEach { it.profile = profile }
        }
        return events
    }

    /**
     * Extends the dates past completeDate by whole spans until they pass now, then creates the new
     * events and saves the new completeDate. Example with Cycle, a completeDate of the 10th at
     * midnight and now on the 12th: the date moves from the 11th to the 12th to the 13th, adding 2
     * to the count. Events are made for the 11th to the 12th, and completeDate becomes the 12th.
     */
    fun prolong() {
        val today = Calendar.getInstance()
        val nextDate = DateFormatter.toCalendar(completeDate!!)
        nextDate.add(Calendar.DAY_OF_MONTH, 1)
        // This local copy hides the startDate property and is taken before nextDate moves forward.
        val startDate = Calendar.getInstance().also { it.time = nextDate.time }
        DateFormatter.startOfDay(startDate)

        // The loop always adds at least one span, even when completeDate is already in the future.
        do {
            addMedicationsDays(nextDate)
            autoProlongCount++
        } while (nextDate.before(today))

        nextDate.add(Calendar.DAY_OF_MONTH, -1)
        ReminderScheduler(this).createEventsBetween(startDate.time, nextDate.time)

        completeDate = DateFormatter.startOfDay(nextDate).time
        DatabaseManager.INSTANCE.helper.saveEntity(this, Reminder::class.java)
    }

    // Checks whether an auto-prolonged reminder has an event on the given day past its stored complete date
    fun hasVirtualMedicationsInDay(calendar: Calendar): Boolean {
        // Moves a copy of completeDate span by span until it is no longer before calendar. day
        // ends as midnight after the last boundary that was passed, which is the start of the span
        // holding calendar.
        val endOldVersion = DateFormatter.toCalendar(completeDate!!)
        if (autoProlong && endOldVersion.before(calendar)) {
            val day = Calendar.getInstance()
            while (endOldVersion.before(calendar)) {
                day.time = endOldVersion.time
                day.add(Calendar.DAY_OF_MONTH, 1)
                DateFormatter.startOfDay(day)

                addMedicationsDays(endOldVersion)
            }

            when (regimeController.regime) {

                // Steps from the start of the span by daysPeriod. It returns true only when a step
                // lands exactly on calendar's time in milliseconds.
                ReminderRegime.Period -> {
                    while (!day.after(calendar)) {
                        if (calendar.timeInMillis == day.timeInMillis) {
                            return true
                        }
                        DiaryHelper.INSTANCE.shiftDate(day, regimeController.daysPeriodType, regimeController.daysPeriod)
                    }
                    return false
                }

                ReminderRegime.EveryDay, ReminderRegime.Cycle -> return true

                ReminderRegime.CertainDays -> {
                    // Checks whether the text form of daysOfWeek contains the number of calendar's
                    // weekday.
                    return regimeController.daysOfWeek.toString().contains(DateFormatter.dayOfWeek(calendar).toString())
                }
                else -> throw IllegalArgumentException("Unsupported medication regime: ${regimeController.regime}")
            }
        } else {
            // Reached when autoProlong is off, or when calendar is not after completeDate.
            return false
        }
    }
}
