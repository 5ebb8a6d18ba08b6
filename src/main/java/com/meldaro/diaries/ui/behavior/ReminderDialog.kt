/*
 * Bottom sheet for a single reminder that shows its text and a status line and sends finish,
 * show-events, edit and delete actions to ReminderActions. An auto-prolonging reminder gets a
 * prolongation icon, chosen by completion state, and its status title as plain text. Other
 * reminders get the title with a bullet prefix instead. Completed reminders hide the finish row
 * and show a disabled status line.
 */
package com.meldaro.diaries.ui.behavior

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.reminder.ReminderActions
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.util.constants.IntentKeys

/**
 * Shows one Reminder from the arguments. Each action calls dismiss() and then one listener method.
 */
internal class ReminderDialog : BaseBottomSheetDialog() {

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_reminder
    var listener: ReminderActions? = null

    override fun bindContentView(view: View) {
        val intent = arguments
        // A missing argument or entity key makes this cast of null throw, so a Reminder must be
        // supplied under the entity key.
        val reminder = intent?.get(IntentKeys.instance.entityKey) as Reminder

        val titleView = view.findViewById<TextView>(R.id.bottom_sheet_reminder_title)!!
        titleView.text = reminder.text

        val statusView = view.findViewById<TextView>(R.id.bottom_sheet_recipe_status)!!
        // For example, when autoProlong is false and the status title is "X", the text becomes a
        // bullet, two spaces and then "X". When autoProlong is true, it is just "X" next to the
        // icon.
        val textFormat = if (reminder.autoProlong) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(
                if (reminder.isCompleted) R.drawable.icon_prolongation_compeled else R.drawable.icon_prolongation, 0, 0, 0
            )
            "%s"
        } else {
            "\u25CF  %s"
        }
        // context!! throws if the fragment is not attached, but setupDialog calls bindContentView
        // while the dialog is being built.
        val statusText = String.format(textFormat, reminder.status.getTitle(context!!))
        statusView.text = statusText
        statusView.isEnabled = !reminder.isCompleted

        val complete = view.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_finish)!!
        complete.visibility = if (reminder.isCompleted) View.GONE else View.VISIBLE
        // The click listener is set even when the row is hidden, so a hidden finish row just never
        // gets tapped.
        view.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_finish)!!.setOnClickListener {
            dismiss()
            listener?.onFinishReminder(reminder)
        }

        view.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_show_events)!!.setOnClickListener {
            dismiss()
            listener?.onShowReminderEvents(reminder)
        }

        view.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_edit)!!.setOnClickListener {
            dismiss()
            listener?.onEditReminder(reminder)
        }

        view.findViewById<LinearLayout>(R.id.bottom_sheet_reminder_delete)!!.setOnClickListener {
            dismiss()
            listener?.onDeleteReminder(reminder)
        }
    }
}
