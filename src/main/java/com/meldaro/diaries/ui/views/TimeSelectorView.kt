/*
 * Provides a vertical compound view where the user picks a reminder's repeat period from a
 * spinner, with a grid summarising the reminder's times below it. A touch flag in SpinnerListener
 * separates real user picks from selections fired by the code, such as setSelection in setReminder
 * or the adapter's first selection. Only a touched pick writes the new period into the reminder
 * and rebuilds the summary. Selections change nothing until setReminder has supplied a reminder.
 */
package com.meldaro.diaries.ui.views

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.ReminderTimeAdapter
import com.meldaro.diaries.components.adapters.TitledSpinnerAdapter
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.entities.enums.Period
import com.meldaro.diaries.entities.enums.ReminderRegime
import kotlinx.android.synthetic.main.view_time_selector.view.*

class TimeSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // This stays null in edit mode, so the spinner!! calls in setReminder would throw there.
    var spinner: Spinner? = null
        private set

    // Read once from XML attributes, but applied only when setVisibility is called.
    private var showIcon: Boolean = true
    private val listener = SpinnerListener()

    private var reminder: Reminder? = null

    init {
        init(context, attrs)
    }

    fun setReminder(reminder: Reminder) {
        this.reminder = reminder
        // A touch that picked no new item must not make this selection count as the user's.
        listener.touched = false
        // For a Once regime the spinner keeps its current item, since OnlyOnce is not among its
        // entries.
        if (reminder.regimeController.regime != ReminderRegime.Once)
            // The period's position is used directly as the spinner index, so it must match that
            // period's index in the filtered list built in init.
            spinner!!.setSelection(reminder.regimeController.reminderTime.period.position)
        updateSummary(reminder)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = LinearLayout.VERTICAL
        View.inflate(getContext(), R.layout.view_time_selector, this)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TimeSelectorView, 0, 0)
            // The icon shows when the attribute is absent.
            showIcon = a.getBoolean(R.styleable.TimeSelectorView_showIcon, true)
            a.recycle()
        }
        // Four columns, filled row by row.
        recipe_time_summary!!.layoutManager = GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false)
        // In the layout editor the spinner is neither looked up nor wired, leaving it null.
        if (!isInEditMode) {
            spinner = findViewById(R.id.recipe_time_spinner)
            spinner!!.setOnTouchListener(listener)
            spinner!!.onItemSelectedListener = listener
            spinner!!.adapter = TitledSpinnerAdapter(context, Period.values()
                .filter { it != Period.OnlyOnce }.map { Period.AdaptablePeriod(context, it) })
        }
    }

    // Applies spinner selections to the reminder only when they follow a user touch
    inner class SpinnerListener : View.OnTouchListener, AdapterView.OnItemSelectedListener {

        var touched = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Returning false lets the spinner handle the touch as usual, so its dropdown still
            // opens.
            touched = true
            return false
        }

        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Selections with no preceding touch are dropped here.
            if (touched) {
                reminder?.let {
                    val time = it.regimeController.reminderTime
                    time.period = (adapterView.getItemAtPosition(position) as Period.AdaptablePeriod).period
                    it.regimeController.reminderTime.updateEvery(null, null)
                    updateSummary(it)
                }
                // The flag is cleared even when no reminder is set, so each touch authorises at
                // most one selection.
                touched = false
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) = Unit
    }

    fun updateSummary(reminder: Reminder) {
        // Every call builds a fresh adapter, so the grid is redrawn in full from the reminder's
        // current time.
        recipe_time_summary.adapter = ReminderTimeAdapter(this, reminder.regimeController.reminderTime)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The icon follows showIcon only from the first setVisibility call onwards; before that,
        // the layout's own visibility stands.
        time_selector_icon.visibility = if (showIcon) View.VISIBLE else View.GONE
    }

}
