/*
 * Shows one Event from the arguments in a bottom sheet: its text, its category name and its
 * scheduled time, plus the completion time once it is completed. Each action row dismisses the
 * sheet and then calls the EventActionListener. The complete and defer labels switch with the
 * completion state, and the edit row only works for completed events. Defer opens a date-time
 * picker, and its OK button sends the chosen date to rescheduleEvent.
 */
package com.meldaro.diaries.ui.behavior

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.reminder.EventActionListener
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.constants.IntentKeys
import java.util.Date

internal class EventDialog : BaseBottomSheetDialog() {

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_event
    var listener: EventActionListener? = null

    override fun bindContentView(view: View) {
        // If the arguments or the entity key are missing, casting null to Event throws, so callers
        // must put an Event under IntentKeys.instance.entityKey.
        val event = arguments?.get(IntentKeys.instance.entityKey) as Event

        val titleView = view.findViewById<TextView>(R.id.bottom_sheet_event_title)!!
        titleView.text = event.text

        val categoryView = view.findViewById<TextView>(R.id.bottom_sheet_event_category)!!
        categoryView.text = event.category?.name

        val context = context!!
        // schedule must not be null, and completed must not be null once isCompleted is true. A
        // completed event reads as "scheduled | completed", both formatted by DateFormatter.
        var time = DateFormatter.formatDateTime(context, event.schedule!!)
        if (event.isCompleted) {
            time = time + " | " + DateFormatter.formatDateTime(context, event.completed!!)
        }
        val timeView = view.findViewById<TextView>(R.id.bottom_sheet_event_time)!!
        timeView.text = time

        // For events that are not completed, the edit row is hidden and gets no click listener.
        if (!event.isCompleted) {
            val edit = view.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit)!!
            edit.visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.bottom_sheet_event_edit)!!.setOnClickListener {
                dismiss()
                listener?.editEvent(event)
            }
        }

        view.findViewById<TextView>(R.id.bottom_sheet_event_complete_text)!!.setText(
            if (event.isCompleted) R.string.event_action_return_reminder else R.string.event_action_complete
        )

        view.findViewById<TextView>(R.id.bottom_sheet_event_defer_text)!!.setText(
            if (event.isCompleted) R.string.event_action_change_time else R.string.event_action_defer
        )

        view.findViewById<LinearLayout>(R.id.bottom_sheet_event_complete)!!.setOnClickListener {
            dismiss()
            listener?.toggleCompleted(event)
        }

        view.findViewById<LinearLayout>(R.id.bottom_sheet_event_defer)!!.setOnClickListener {
            dismiss()
            // The picker title always uses the defer string, even when the row reads "change time"
            // for a completed event.
            SwitchDateTimeDialogFragment
                .newInstance(
                    getString(R.string.event_action_defer),
                    getString(R.string.dialog_button_ok),
                    getString(R.string.dialog_button_cancel)
                ).apply {
                    set24HoursMode(DateFormatter.is24HourFormat(this@EventDialog.context!!))
                    // The picker starts from the completion time for completed events and from the
                    // scheduled time otherwise.
                    setDefaultDateTime(if (event.isCompleted) event.completed else event.schedule)
                    setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                        override fun onPositiveButtonClick(date: Date) {
                            // The listener is read when OK is pressed, after this sheet has
                            // already been dismissed.
                            this@EventDialog.listener?.rescheduleEvent(event, date)
                        }

                        override fun onNegativeButtonClick(date: Date) {
                        }
                    })
                    show(this@EventDialog.activity?.supportFragmentManager, "dialog_time")
                }
        }

        view.findViewById<LinearLayout>(R.id.bottom_sheet_event_delete)!!.setOnClickListener {
            dismiss()
            listener?.insertEvent(event)
        }
    }
}
