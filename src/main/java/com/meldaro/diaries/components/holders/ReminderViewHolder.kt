/*
 * Fills one reminder row from a Reminder and opens a ReminderDialog when the row is tapped. bind
 * writes the title and category, then a single date and time or a date range depending on the
 * regime. It also writes the period, the number of remaining events from a database query run on
 * each bind, and an optional comment. It then draws the status line through updateStatus and
 * disables the row's fields for completed reminders through setFieldsEnabled. updateStatus is
 * public, so the status line can be redrawn with another status without rebinding.
 */
package com.meldaro.diaries.components.holders

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.reminder.ReminderActions
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.entities.enums.ReminderRegime
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.ui.behavior.ReminderDialog
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.StringUtils
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys

class ReminderViewHolder(itemView: View,
                         val listener: ReminderActions) : EntityViewHolder<Reminder>(itemView) {

    /**
     * Each of the eight ids must exist in the row layout, because a missing view fails the
     * non-null assertion.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        itemView.findViewById<View>(R.id.reminder_title)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_category)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_start_date)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_status)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_autoprolong)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_left)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_period)!!.isEnabled = enabled
        itemView.findViewById<View>(R.id.reminder_comment)!!.isEnabled = enabled
    }

    override fun bind(entity: Reminder) {
        val context = itemView.context
        (itemView.findViewById<View>(R.id.reminder_title) as TextView).text = entity.text
        (itemView.findViewById<View>(R.id.reminder_category) as TextView).text = entity.category?.name

        var startDateText = ""
        // A Once reminder shows its start date followed by at and the reminder time, and needs
        // both startDate and time1 set. Any other regime shows from the start date to the complete
        // date, and needs both startDate and completeDate. If a needed value is null, the
        // assertions throw.
        startDateText += if (entity.regimeController.regime === ReminderRegime.Once) {
            (DateFormatter.formatDate(context, entity.startDate!!) +
                    ' '.toString() + context.getString(R.string.reminder_at) + ' ' +
                    DateFormatter.formatTime(context, entity.regimeController.reminderTime.time1!!))
        } else {
            (context.getString(R.string.reminder_from) + ' ' + DateFormatter.formatDate(context, entity.startDate!!) +
                    ' ' + context.getString(R.string.reminder_to) + ' '.toString() + DateFormatter.formatDate(context, entity.completeDate!!))
        }

        if (entity.regimeController.regime === ReminderRegime.Cycle) {
        }
        (itemView.findViewById<View>(R.id.reminder_start_date) as TextView).text = startDateText

        (itemView.findViewById<View>(R.id.reminder_period) as TextView).text = entity.regimeController.reminderTime.period.getTitle(context)
        (itemView.findViewById<View>(R.id.reminder_left) as TextView).text = context.getString(R.string.events_remain) + ": " + DatabaseManager.INSTANCE.helper.countEventsForReminder(entity.id)

        // A null or blank comment hides the view. Both branches set visibility because the row may
        // be reused after a reminder that took the other branch.
        if (StringUtils.INSTANCE.isNullOrBlank(entity.comment)) {
            itemView.findViewById<View>(R.id.reminder_comment)!!.visibility = View.GONE
        } else {
            (itemView.findViewById<View>(R.id.reminder_comment) as TextView).text = context.getString(R.string.common_notes) + ": " + entity.comment
            itemView.findViewById<View>(R.id.reminder_comment)!!.visibility = View.VISIBLE
        }

        // The status passed here depends only on isCompleted, so a freshly bound row shows either
        // Completed or Active.
        updateStatus(entity, if (entity.isCompleted) ReminderStatus.Completed else ReminderStatus.Active)

        //disabled fields
        setFieldsEnabled(!entity.isCompleted)

        itemView.setOnClickListener {
            val dialogFragment = ReminderDialog()
            dialogFragment.listener = listener
            dialogFragment.arguments = TaskExecutor.createBundle(IntentKeys.instance.entityKey, entity)
            // The row's context must be an AppCompatActivity so the dialog can reach its fragment
            // manager.
            val activity = itemView.context as AppCompatActivity
            dialogFragment.show(activity.supportFragmentManager, IntentKeys.instance.fragmentDialogKey)
        }
    }

    /**
     * The drawable is chosen from entity.isCompleted, while the text comes from the status
     * argument. With auto-prolongation, the extra line shows the label and count in brackets, such
     * as (label: 3), and the status gets a prolongation icon. Without it, that line is hidden and
     * a bullet glyph is put before the status title in place of an icon.
     */
    fun updateStatus(entity: Reminder, status: ReminderStatus) {
        if (entity.autoProlong) {
            itemView.findViewById<View>(R.id.reminder_autoprolong)!!.visibility = View.VISIBLE
            (itemView.findViewById<View>(R.id.reminder_autoprolong) as TextView).text =
                    "(" + itemView.context.getString(R.string.edit_reminder_regime_auto_prolongation) + ": " + entity.autoProlongCount + ")"
            (itemView.findViewById<View>(R.id.reminder_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                    if (entity.isCompleted) R.drawable.icon_prolongation_compeled else R.drawable.icon_prolongation, 0, 0, 0)
            (itemView.findViewById<View>(R.id.reminder_status) as TextView).text = status.getTitle(itemView.context)
        } else {
            // The drawables are cleared so a reused row loses the icon set for an auto-prolonging
            // reminder bound before.
            itemView.findViewById<View>(R.id.reminder_autoprolong)!!.visibility = View.GONE
            (itemView.findViewById<View>(R.id.reminder_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            (itemView.findViewById<View>(R.id.reminder_status) as TextView).text = "\u25CF  " + status.getTitle(itemView.context)
        }
    }
}
