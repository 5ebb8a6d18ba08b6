/*
 * Edits a reminder through a form. showEntity fills the form from a Reminder and rebuilds the
 * regime-specific section each time the regime radio selection changes. applyFormData validates
 * that section and copies the form back into the Reminder and its RegimeController. saveEntity
 * then persists the reminder and reschedules its events and alarms. The start date lives in one
 * shared Calendar that the date picker, the one-time time picker and applyFormData all read and
 * write, and the regime sections are inflated into a single container that is emptied first, so
 * the validators can find their fields by id from the activity.
 */
package com.meldaro.diaries.ui.activities.edit

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.components.adapters.TitledSpinnerAdapter
import com.meldaro.diaries.components.callbacks.listeners.SpinnerSelectionTracker
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.RegimeController
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.entities.ReminderTime
import com.meldaro.diaries.entities.enums.DaysCountType
import com.meldaro.diaries.entities.enums.Period
import com.meldaro.diaries.entities.enums.ReminderRegime
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.ui.reminder.DeleteReminderDialog
import com.meldaro.diaries.ui.reminder.ReminderDialog
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.ui.views.TimeSelectorView
import com.meldaro.util.animation.ColorAnimator
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.ViewUtils
import java.util.Calendar

/**
 * Fills in the hooks of AbstractEditActivity for Reminder entities: form binding, form validation,
 * persistence, titles and the options menu.
 */
class EditReminderActivity : AbstractEditActivity<Reminder>() {

    /**
     * Mutable start-of-day Calendar shared by the pickers and the save path; applyFormData copies
     * its time into reminder.startDate and, for one-time reminders, into reminderTime.time1.
     */
    private val startDate = DateFormatter.startOfDay(Calendar.getInstance())

    /**
     * Wires one "count + unit" row: a spinner of every DaysCountType and an EditText holding the
     * number. minValue only applies when the unit is Days. For example, the certain-days regime
     * passes 7, so fewer than seven days is flagged there.
     */
    private fun bindDaysCountRow(view: View, spinnerId: Int, editTextId: Int, type: DaysCountType?, count: Int, defaultText: String, minValue: Int = 1) {
        val spinner = view.findViewById<View>(spinnerId) as Spinner
        val editText = view.findViewById<View>(editTextId) as EditText

        spinner.adapter = object : TitledSpinnerAdapter<DaysCountType>(this, DaysCountType.values().asList(), false) {
            override fun titleOf(item: DaysCountType) = getString(item.titleId)
        }
        // Because the tracker is marked in init, a callback that sees isSelectedByUser() true only
        // calls resetSelection; the limit checking and clamping run only on the other branch.
        spinner.onItemSelectedListener = object : SpinnerSelectionTracker() {
            init {
                markSelectedByUser()
            }

            override fun onItemSelected(parent: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
                if (isSelectedByUser()) {
                    resetSelection()
                } else {
                    val type = parent.selectedItem as DaysCountType
                    // The lower bound depends on the unit chosen in the spinner, and the upper
                    // bound is that unit's own limit.
                    val minimum = if (type == DaysCountType.Days) minValue else 1
                    val limit = type.limit
                    editText.error = null
                    // Re-validates on every edit. Blank or non-numeric text makes toInt throw, and
                    // an out-of-range value throws IllegalArgumentException. Both end in the catch
                    // block, which sets a "from min to limit" error that validateDaysCount and
                    // validatePeriod later treat as a failure.
                    editText.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            try {
                                val current = s.toString().toInt()
                                if (current < minimum || current > limit) {
                                    throw IllegalArgumentException()
                                } else {
                                    editText.error = null
                                }
                            } catch(e: Exception) {
                                editText.error = String.format("%s %s %s %s", getString(R.string.reminder_from), minimum.toString(), getString(R.string.reminder_to), limit.toString())
                            }

                        }

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    })

                    // When the unit changes to one with a smaller limit, a number above it is
                    // lowered to the limit, and the cursor is moved to the end of the new text.
                    if (!editText.text.toString().isBlank() && editText.text.toString().toInt() > limit) {
                        editText.setText(limit.toString())
                        editText.setSelection(editText.text.length)
                    }
                }

            }
        }

        // A stored count of zero means the reminder has no value for this row yet, so the default
        // resource text is shown instead.
        if (count != 0) {
            editText.setText(count.toString())
        } else {
            editText.setText(defaultText)
        }

        // A null type leaves the spinner on whatever item the adapter selects first.
        if (type != null) {
            ViewUtils.instance.selectItem(spinner, type)
        }
    }

    /**
     * Ticks the day checkboxes from the stored daysOfWeek and labels them from the days string
     * array in order. The checkboxes are looked up from the activity, which works because the
     * regime container holds only this section.
     */
    private fun bindCertainDays(view: View, reminder: Reminder) {
        val regimeController = reminder.regimeController

        // daysOfWeek is read as a string of decimal digits, one per checked checkbox position from
        // 1 to 7. For example, 135 ticks the first, third and fifth boxes.
        val days = regimeController.daysOfWeek.toString()

        val daysOfWeek = resources.getStringArray(R.array.days)
        for (i in 0..checkboxIds.size - 1) {
            val checkbox = findViewById<View>(checkboxIds[i]) as CheckBox
            checkbox.text = daysOfWeek[i]
            if (days.contains((i + 1).toString())) {
                checkbox.isChecked = true
            }
        }

        val calendar = Calendar.getInstance()
        // In locales whose week begins on Sunday, the last checkbox is moved to the front of the
        // row. Only its place in the layout changes; its id, and so the digit saved for it, stays
        // the same.
        if (calendar.firstDayOfWeek == Calendar.SUNDAY) {
            val sundayCheckBox = view.findViewById<View>(checkboxIds[checkboxIds.size - 1])
            (view as ViewGroup).removeView(sundayCheckBox)
            view.addView(sundayCheckBox, 0)
        }
    }

    /**
     * Sets the shared invalid-value error and scrolls the form so the field is visible.
     */
    private fun showError(text: EditText) {
        text.error = getInvalidValueMessage()
        scrollToView(text)
    }

    /**
     * Writes daysCount and daysCountType into the controller, or returns false. A field already
     * flagged by the TextWatcher is rejected as it stands. Otherwise the text must parse to a
     * number above zero, so "0", "" and "abc" all end in showError.
     */
    private fun validateDaysCount(controller: RegimeController) : Boolean {
        val daysCountErrorView = findViewById<View>(R.id.regime_days) as EditText
        if (daysCountErrorView.error != null) {
            return false
        }
        try {
            val daysErrorView = findViewById<View>(R.id.regime_days) as EditText
            val daysValue = daysErrorView.text.toString().toInt()
            if (daysValue <= 0) {
                throw NumberFormatException()
            }
            controller.daysCount = daysValue
            val daysTypeSelector = findViewById<View>(R.id.regime_type_spinner) as NDSpinner
            controller.daysCountType = daysTypeSelector.selectedItem as DaysCountType
        } catch (e: NumberFormatException) {
            val errorView = findViewById<View>(R.id.regime_days) as EditText
            showError(errorView)
            return false
        }

        return true
    }

    /**
     * Encodes the checked boxes as one decimal number by appending each position as a digit in
     * ascending order. For example, boxes 2, 4 and 7 give ((0*10+2)*10+4)*10+7 = 247, and no box
     * checked gives 0.
     */
    private fun saveDaysOfWeek(controller: RegimeController) {
        var selectedDays = 0
        for (day in 1..checkboxIds.size) {
            val cb = findViewById<View>(checkboxIds[day - 1]) as CheckBox
            if (cb.isChecked) {
                selectedDays = selectedDays * 10 + day
            }
        }
        controller.daysOfWeek = selectedDays
    }

    /**
     * Writes daysPeriod and daysPeriodType, then checks them against the total duration. It
     * depends on validateDaysCount having already filled daysCount and daysCountType, which is why
     * the Period branch of applyFormData calls it first.
     */
    private fun validatePeriod(controller: RegimeController) : Boolean {
        val periodErrorView = findViewById<View>(R.id.regime_every_days) as EditText
        if (periodErrorView.error != null) {
            return false
        }
        try {
            val periodErrorHint = findViewById<View>(R.id.regime_every_days) as EditText
            val periodValue = periodErrorHint.text.toString().toInt()
            controller.daysPeriod = periodValue
            val daysPeriodTypeSelector = findViewById<View>(R.id.regime_every_days_type_spinner) as NDSpinner
            controller.daysPeriodType = daysPeriodTypeSelector.selectedItem as DaysCountType
            // The period must be non-zero and shorter than the total duration
            if (controller.daysPeriod == 0 || controller.daysPeriod * controller.daysPeriodType.daysCount >= controller.daysCount * controller.daysCountType.daysCount) {
                // Both sides are measured in days via each unit's daysCount. For example, a period
                // of 3 in a unit of 7 days (21) against a total of 14 in a unit of 1 day (14) is
                // rejected, while a period of 1 in that 7-day unit (7) passes.
                showError(findViewById<View>(R.id.regime_every_days) as EditText)
                return false
            }
        } catch (e: NumberFormatException) {
            val errorView = findViewById<View>(R.id.regime_every_days) as EditText
            showError(errorView)
            return false
        }

        return true
    }

    /**
     * Holds the day checkboxes in order; the index plus one is the digit stored in daysOfWeek.
     */
    private val checkboxIds = intArrayOf(R.id.regime_certaindays_1, R.id.regime_certaindays_2, R.id.regime_certaindays_3, R.id.regime_certaindays_4, R.id.regime_certaindays_5, R.id.regime_certaindays_6, R.id.regime_certaindays_7)

    /**
     * Shows only the date part of startDate; the time of a one-time reminder is shown separately
     * in the edit_time field.
     */
    private fun showStartDate() {
        val editDate = findViewById<View>(R.id.edit_date) as TextView
        editDate.text = DateFormatter.formatDate(this, startDate.time)
    }

    private fun getInvalidValueMessage(): String {
        return getString(R.string.error_invalid_value)
    }

    /**
     * Fills the form from the entity. The radio listener is installed before any button is
     * checked, so the group.check at the end of this method fires it and builds the initial regime
     * section.
     */
    override fun showEntity(entity: Reminder) {
        initProfileSpinner()
        initCategoriesSpinner(false, true)

        val editDateTitle = findViewById<View>(R.id.edit_date_title) as TextView
        editDateTitle.setText(R.string.edit_reminder_start)

        val editDate = findViewById<View>(R.id.edit_date) as TextView
        // The date picker opens at the current startDate and changes only year, month and day, so
        // a time picked for a one-time reminder is kept.
        editDate.setOnClickListener {
            DatePickerDialog(this@EditReminderActivity, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                startDate.set(Calendar.YEAR, year)
                startDate.set(Calendar.MONTH, monthOfYear)
                startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                showStartDate()
            }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH)).show()
        }

        val radioGroup = findViewById<View>(R.id.reminder_regime_radio_group) as RadioGroup
        // On each regime change, whichever area is visible is collapsed first (the one-time time
        // row or the regime container), and the new section is built in the collapse callback.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            TaskExecutor.hideKeyboard(group)
            val hideView = if ((findViewById<View>(R.id.edit_time_layout) as LinearLayout).visibility == View.VISIBLE)
                findViewById<View>(R.id.edit_time_layout) as LinearLayout
            else
                findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout
            ViewUtils.instance.collapse(hideView) {
                val timeCaptureView = findViewById<View>(R.id.reminder_time_selector) as TimeSelectorView
                timeCaptureView.visibility = View.VISIBLE

                (findViewById<View>(R.id.edit_reminder_autoprolong_layout) as LinearLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.edit_time_layout) as LinearLayout).visibility = View.GONE

                (findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout).removeAllViews()
                // Each branch inflates its layout straight into the container that removeAllViews
                // has just emptied, then binds it from the entity's stored regime values.
                when (checkedId) {
                    R.id.edit_reminder_regime_everyday -> {
                        val dailyView = layoutInflater.inflate(R.layout.regime_everyday, findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout, true)
                        bindDaysCountRow(dailyView, R.id.regime_type_spinner, R.id.regime_days, entity.regimeController.daysCountType, entity.regimeController.daysCount, getString(R.string.default_reminder_days_count))
                    }
                    R.id.edit_reminder_regime_cycle -> {
                        // The cycle layout is inflated but nothing in it is bound or read back
                        // here.
                        layoutInflater.inflate(R.layout.regime_cycle, findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout, true)
                    }
                    R.id.edit_reminder_regime_once -> {
                        // One-time reminders hide the repeating-time selector and the auto-prolong
                        // option, and show a single time field instead.
                        timeCaptureView.visibility = View.GONE
                        (findViewById<View>(R.id.edit_reminder_autoprolong_layout) as LinearLayout).visibility = View.GONE

                        val timeView = (findViewById<View>(R.id.edit_time_layout) as LinearLayout).findViewById<View>(R.id.edit_time) as TextView
                        timeView.text = DateFormatter.formatTime(this@EditReminderActivity, startDate.time)
                        // The time picker writes hour and minute into the shared startDate, so
                        // applyFormData later stores date and time together in time1.
                        timeView.setOnClickListener {
                            TimePickerDialog(this@EditReminderActivity, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                startDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                startDate.set(Calendar.MINUTE, minute)
                                timeView.setText(DateFormatter.formatTime(this@EditReminderActivity, startDate.time))
                            },
                                    startDate.get(Calendar.HOUR_OF_DAY),
                                    startDate.get(Calendar.MINUTE),
                                    DateFormatter.is24HourFormat(this@EditReminderActivity)
                            ).show()
                        }

                        val layout = findViewById<View>(R.id.edit_time_layout) as LinearLayout
                        ViewUtils.instance.expand(layout)
                        // Returns early so that the time row is expanded instead of the regime
                        // container below, which stays empty for this regime.
                        return@collapse
                    }
                    R.id.edit_reminder_regime_certaindays -> {
                        val certainActionView = layoutInflater.inflate(R.layout.regime_certaindays, findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout, true)
                        // Passes 7 as minValue, so a count given in days must be at least seven
                        // for this regime.
                        bindDaysCountRow(certainActionView, R.id.regime_type_spinner, R.id.regime_days, entity.regimeController.daysCountType, entity.regimeController.daysCount, getString(R.string.default_reminder_days_count), 7)
                        val days = certainActionView.findViewById<View>(R.id.regime_checkboxes_layout) as LinearLayout
                        bindCertainDays(days, entity)
                    }
                    R.id.edit_reminder_regime_period -> {
                        val certainActionView = layoutInflater.inflate(R.layout.regime_period, findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout, true)
                        bindDaysCountRow(certainActionView, R.id.regime_type_spinner, R.id.regime_days, entity.regimeController.daysCountType, entity.regimeController.daysCount, getString(R.string.default_reminder_days_count))
                        // The period row reuses bindDaysCountRow with its own spinner and field
                        // ids, and uses its own default text when no period is stored.
                        bindDaysCountRow(certainActionView, R.id.regime_every_days_type_spinner, R.id.regime_every_days, entity.regimeController.daysPeriodType, entity.regimeController.daysPeriod, getString(R.string.default_reminder_every_days_count))
                    }
                }
                val layout = findViewById<View>(R.id.edit_reminder_regime_layout) as FrameLayout
                ViewUtils.instance.expand(layout)
            }
        }

        // CheckedTextView does not toggle on click by itself, so both checkable rows flip their
        // own state.
        val autoProlongCheckField = findViewById<View>(R.id.edit_reminder_autoprolong_text_view) as CheckedTextView
        autoProlongCheckField.setOnClickListener {
            autoProlongCheckField.isChecked = !autoProlongCheckField.isChecked
        }
        val alarmCheckField = findViewById<View>(R.id.edit_show_alarm) as CheckedTextView
        alarmCheckField.setOnClickListener {
            alarmCheckField.isChecked = !alarmCheckField.isChecked
        }

        // The auto-prolong hint is shown until the close button is tapped once, which records the
        // choice in Prefs for later visits.
        if (!Prefs.INSTANCE.isAutoprolongDescriptionClosed(this)) {
            (findViewById<View>(R.id.edit_reminder_autoprolong_description) as RelativeLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.edit_reminder_autoprolong_description_close) as ImageView).setOnClickListener {
                val autoprolongDescription = findViewById<View>(R.id.edit_reminder_autoprolong_description) as RelativeLayout
                ViewUtils.instance.collapse(autoprolongDescription) {
                }
                Prefs.INSTANCE.setAutoprolongDescriptionClosed(this@EditReminderActivity)
            }
        }

        (findViewById<View>(R.id.reminder_time_selector) as TimeSelectorView).setReminder(entity)

        // Only an existing reminder copies its stored values into the widgets; a new one keeps the
        // defaults and starts in the every-day regime.
        if (!entity.isNew) {
            val profileSpinner = findViewById<View>(R.id.edit_profile) as NDSpinner
            ViewUtils.instance.selectItem(profileSpinner, entity.profile)

            val categorySpinner = findViewById<View>(R.id.edit_category) as NDSpinner
            ViewUtils.instance.selectItem(categorySpinner, entity.category)

            val title = findViewById<View>(R.id.edit_title) as EditText
            ViewUtils.instance.setTextKeepHint(title, entity.text)

            val autoProlong = findViewById<View>(R.id.edit_reminder_autoprolong_text_view) as CheckedTextView
            autoProlong.isChecked = entity.autoProlong

            val comment = findViewById<View>(R.id.edit_comment) as EditText
            ViewUtils.instance.setTextKeepHint(comment, entity.comment)

            val showAlarm = findViewById<View>(R.id.edit_show_alarm) as CheckedTextView
            showAlarm.isChecked = entity.showAlarm

            // startDate is set before the radio check, so the one-time branch shows the stored
            // time when it formats startDate.
            startDate.time = entity.startDate

            var group: RadioGroup = findViewById<View>(R.id.reminder_regime_radio_group) as RadioGroup
            group.check(entity.regimeController.regime.radioButtonId)
        } else {
            var group: RadioGroup = findViewById<View>(R.id.reminder_regime_radio_group) as RadioGroup
            group.check(ReminderRegime.EveryDay.radioButtonId)
        }
        // Runs on both paths, so the date field shows either today or the stored start date.
        showStartDate()
    }

    /**
     * Validates the form and copies it into the reminder, returning false at the first failure.
     * Some fields may already be written by then, for example autoProlong, regime and the fields
     * validateDaysCount has set.
     */
    override fun applyFormData(reminder: Reminder): Boolean {
        if (!validateCategory()) {
            return false
        }
        if (!validateTitle()) {
            return false
        }

        val autoProlongCheckField = findViewById<View>(R.id.edit_reminder_autoprolong_text_view) as CheckedTextView
        reminder.autoProlong = autoProlongCheckField.isChecked

        // The regime is derived from the checked radio button, and that regime chooses which
        // fields are validated and which are cleared.
        reminder.regimeController.regime = ReminderRegime.Companion.getByRedioButtonId((findViewById<View>(R.id.reminder_regime_radio_group) as RadioGroup).checkedRadioButtonId)

        when (reminder.regimeController.regime) {
            // A one-time reminder needs no count or day fields, so they are reset to neutral
            // values. Its single fire time is startDate, and auto-prolong is forced off whatever
            // the checkbox says.
            ReminderRegime.Once -> {
                reminder.regimeController.reminderTime.reset()
                reminder.regimeController.reminderTime.period = Period.Once
                reminder.regimeController.reminderTime.time1 = startDate.time
                reminder.regimeController.daysCount = 1
                reminder.regimeController.daysCountType = DaysCountType.Days
                reminder.regimeController.daysOfWeek = 0
                reminder.regimeController.daysPeriod = 0
                reminder.regimeController.daysPeriodType = DaysCountType.Days
                reminder.autoProlong = false
            }
            // Every-day reminders use only the count; the day-of-week and period fields are zeroed
            // so stale values from another regime are not kept.
            ReminderRegime.EveryDay -> {
                if (!validateDaysCount(reminder.regimeController)) {
                    return false
                }
                reminder.regimeController.daysOfWeek = 0
                reminder.regimeController.daysPeriod = 0
                reminder.regimeController.daysPeriodType = DaysCountType.Days
            }
            ReminderRegime.Period -> {
                if (!validateDaysCount(reminder.regimeController)) {
                    return false
                }
                // Runs only after validateDaysCount has succeeded, because the period is compared
                // with the count it has just stored.
                if (!validatePeriod(reminder.regimeController)) {
                    return false
                }
                reminder.regimeController.daysOfWeek = 0
            }
            // At least one weekday must be checked. With none, daysOfWeek is 0, and the checkbox
            // row's background is animated towards the error colour instead of showing a field
            // error.
            ReminderRegime.CertainDays -> {
                if (!validateDaysCount(reminder.regimeController)) {
                    return false
                }
                saveDaysOfWeek(reminder.regimeController)
                if (reminder.regimeController.daysOfWeek == 0) {
                    val checkboxesLayout = findViewById<View>(R.id.regime_checkboxes_layout) as LinearLayout
                    val startColor = 0
                    val endColor = ContextCompat.getColor(this, R.color.error_highlight)
                    val animator = ColorAnimator()
                    animator.animateBackground(checkboxesLayout, startColor, endColor)
                    return false
                }
                reminder.regimeController.daysPeriod = 0
                reminder.regimeController.daysPeriodType = DaysCountType.Days
            }
            // Cycle passes without validation or changes to the controller's fields.
            ReminderRegime.Cycle -> { }

            else -> {
                // Any other regime value fails the save.
                return false
            }
        }

        val text = findViewById<View>(R.id.edit_title) as EditText
        reminder.text = text.text.toString()

        val profileSpinner = findViewById<View>(R.id.edit_profile) as NDSpinner
        reminder.profile = profileSpinner.selectedItem as Profile

        val categorySpinner = findViewById<View>(R.id.edit_category) as NDSpinner
        reminder.category = (categorySpinner.selectedItem as CategoriesAdapter.CategorySection).category
        // startDate is copied here for every regime, and it is copied before calculateEndDate,
        // which runs after all form fields are in place.
        reminder.startDate = startDate.time

        val alarmCheckField = findViewById<View>(R.id.edit_show_alarm) as CheckedTextView
        reminder.showAlarm = alarmCheckField.isChecked

        val commentEditText = findViewById<View>(R.id.edit_comment) as EditText
        reminder.comment = commentEditText.text.toString()

        reminder.completeDate = reminder.calculateEndDate()

        return true
    }

    /**
     * Saves the reminder time, then the regime controller, then the reminder that holds them. It
     * then regenerates the reminder's events, refreshes its completed state and schedules the next
     * alarm.
     */
    override fun saveEntity(reminder: Reminder) {
        DatabaseManager.INSTANCE.helper.saveEntity(reminder.regimeController.reminderTime, ReminderTime::class.java)

        DatabaseManager.INSTANCE.helper.saveEntity(reminder.regimeController, RegimeController::class.java)

        // isNew is read before the reminder is saved, so createEvents is told whether this save
        // created the reminder.
        val create = reminder.isNew
        DatabaseManager.INSTANCE.helper.saveEntity(reminder, Reminder::class.java)

        ReminderScheduler(reminder).createEvents(create)
        reminder.checkIsCompleted()

        AlarmScheduler().scheduleNext(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_reminder

    override val entityClass: Class<Reminder> get() = Reminder::class.java

    override val newTitleRes: Int get() = R.string.activity_reminder_new

    override val editTitleRes: Int get() = R.string.activity_reminder_edit

    /**
     * Resolves to null, since save always returns null.
     */
    override val deleteMessage: String? get() = save()

    fun save(): Nothing? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Archiving is offered only for a saved reminder that is not completed yet.
        if (!entity.isNew && !entity.isCompleted) {
            menuInflater.inflate(R.menu.archive, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.edit_archive -> {
                // Both dialogs receive finish as their action, so the editor closes once the
                // dialog's action runs.
                ReminderDialog(this, entity).setAction(Runnable { finish() }).show()
                true
            }
            R.id.edit_delete -> {
                DeleteReminderDialog(this, entity).setAction(Runnable { finish() }).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

}
