/*
 * Edits a completed event: its profile, category, title, comment and a single date and time. A
 * calendar field holds that moment; it starts from the current time passed through
 * DateFormatter.normalize, or from the completion time of an existing completed event, and the
 * pickers change it. On save, the same moment is written as both schedule and completion time, and
 * the event is marked completed with its alarm shown. Saving stores the event and then reschedules
 * the next alarm.
 */
package com.meldaro.diaries.ui.activities.edit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.ViewUtils
import java.util.Calendar

class EditEventActivity : AbstractEditActivity<Event>() {

    /**
     * This is shared by both pickers and refreshDateTimeViews; it is only copied into the event in
     * applyEvent.
     */
    private val calendar = DateFormatter.normalize(Calendar.getInstance())

    /**
     * Both labels are formatted from the same calendar, so they always show its current value.
     */
    private fun refreshDateTimeViews() {
        val dateView = findViewById<View>(R.id.edit_date) as TextView
        dateView.text = DateFormatter.formatDate(this, calendar.time)
        val timeView = findViewById<View>(R.id.edit_time) as TextView
        timeView.text = DateFormatter.formatTime(this, calendar.time)
    }

    override fun applyFormData(entity: Event) = applyEvent(entity)

    override fun showEntity(entity: Event) = showEvent(entity)

    override fun getLayoutId(): Int =
        R.layout.activity_edit_event

    override val entityClass: Class<Event>
        get() = Event::class.java

    override val newTitleRes: Int
        get() = R.string.activity_event_new

    override val editTitleRes: Int
        get() = R.string.activity_event_edit

    override val deleteMessage: String
        get() = getString(R.string.delete_event_warning)

    fun showEvent(event: Event) {
        initProfileSpinner()

        (findViewById<View>(R.id.edit_time) as TextView).setOnClickListener {
            // The time picker opens at the calendar's current hour and minute and changes only
            // those fields, so the date is kept.
            TimePickerDialog(
                    this@EditEventActivity,
                    { view, hourOfDay, minute ->
                        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                        calendar[Calendar.MINUTE] = minute
                        refreshDateTimeViews()
                    },
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    DateFormatter.is24HourFormat(this@EditEventActivity)
            ).show()
        }
        (findViewById<View>(R.id.edit_date) as TextView).setOnClickListener {
            // The date picker changes only the year, month and day; monthOfYear is zero-based, as
            // Calendar.MONTH is.
            DatePickerDialog(
                    this@EditEventActivity,
                    { view, year, monthOfYear, dayOfMonth ->
                        calendar[Calendar.YEAR] = year
                        calendar[Calendar.MONTH] = monthOfYear
                        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                        refreshDateTimeViews()
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // The add item is enabled, so a category created from here is selected through the base
        // class's onActivityResult.
        initCategoriesSpinner(false, true)

        if (!event.isNew) {
            val pSpinner = findViewById<View>(R.id.edit_profile) as NDSpinner
            ViewUtils.instance.selectItem(pSpinner, event.profile)
            val cSpinner = findViewById<View>(R.id.edit_category) as NDSpinner
            ViewUtils.instance.selectItem(cSpinner, event.category)
            (findViewById<View>(R.id.edit_title) as EditText).let { et -> ViewUtils.instance.setTextKeepHint(et, event.text) }
            (findViewById<View>(R.id.edit_comment) as EditText).let { et -> ViewUtils.instance.setTextKeepHint(et, event.comment) }


            // An existing event that is not completed leaves the calendar at the current time.
            if (event.isCompleted) {
                calendar.time = event.completed
            }

            // Events created from a reminder keep their profile and category
            if (event.reminder != null) {
                (findViewById<View>(R.id.edit_profile) as NDSpinner).isEnabled = false
                (findViewById<View>(R.id.edit_category) as NDSpinner).isEnabled = false
            }

        }
        // This runs for new events too, so the labels show the starting time.
        refreshDateTimeViews()
    }


    fun applyEvent(event: Event): Boolean {
        // The category is checked first; if both fields are invalid, only the category error is
        // shown on this pass.
        if (!validateCategory()) {
            return false
        }
        if (!validateTitle()) {
            return false
        }

        val et = findViewById<View>(R.id.edit_title) as EditText
        event.text = et.text.toString()

        val pSpinner = findViewById<View>(R.id.edit_profile) as NDSpinner
        event.profile = pSpinner.selectedItem as Profile
        val cSpinner = findViewById<View>(R.id.edit_category) as NDSpinner
        val se = cSpinner.selectedItem as CategoriesAdapter.CategorySection
        event.category = se.category

        // Schedule and completion get the same moment, and the status is set to Completed whatever
        // it was before.
        event.schedule = calendar.time
        event.completed = calendar.time
        event.status = EventStatus.Completed
        event.showAlarm = true

        (findViewById<View>(R.id.edit_comment) as EditText).let { et -> event.comment = et.text.toString() }

        return true
    }

    override fun saveEntity(entity: Event) {
        saveEvent(entity)
    }

    /**
     * Stores the event through the base class, then recomputes the next alarm.
     */
    protected fun saveEvent(event: Event) {
        super.saveEntity(event)
        val scheduler = AlarmScheduler()
        scheduler.scheduleNext(this)
    }

}
