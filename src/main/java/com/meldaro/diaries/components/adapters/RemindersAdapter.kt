/*
 * Lists reminders as item_reminder rows, and the adapter is the action handler for every
 * ReminderViewHolder it creates. Finishing and deleting run through dialogs, and the dialog action
 * updates the list and its rows. Editing starts EditReminderActivity with the reminder as an
 * extra. Showing a reminder's events puts a details fragment into MainActivity, so the context
 * must be that activity.
 */
package com.meldaro.diaries.components.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.meldaro.diaries.R
import com.meldaro.diaries.util.constants.IntentKeys
import com.meldaro.diaries.components.callbacks.reminder.ReminderActions
import com.meldaro.diaries.components.holders.ReminderViewHolder
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditReminderActivity
import com.meldaro.diaries.ui.fragments.ReminderDetailsFragment
import com.meldaro.diaries.ui.reminder.DeleteReminderDialog
import com.meldaro.diaries.ui.reminder.ReminderDialog
import com.meldaro.diaries.util.DiaryHelper
import com.meldaro.diaries.util.TaskExecutor
import java.util.ArrayList

class RemindersAdapter(private val context: Context, reminders: List<Reminder> = ArrayList()) : EntityAdapter<Reminder>(reminders), ReminderActions {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ReminderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder, parent, false)
        return ReminderViewHolder(view, this)
    }

    override fun onFinishReminder(reminder: Reminder) {
        ReminderDialog(context, reminder).setAction(Runnable {
            // The index is read before the list is sorted, so the row is first redrawn at its old
            // place and then moved.
            val index = items.indexOf(reminder)
            notifyItemChanged(index)

            // Sorting happens in place on the adapter's own list, and the new index gives the move
            // target.
            DiaryHelper.INSTANCE.sortReminders(items)
            val newIndex = items.indexOf(reminder)
            notifyItemMoved(index, newIndex)
        }).show()
    }

    override fun onEditReminder(reminder: Reminder) {
        val intent = Intent(context, EditReminderActivity::class.java)
        intent.putExtra(IntentKeys.instance.entityKey, reminder)
        context.startActivity(intent)
    }

    override fun onDeleteReminder(reminder: Reminder) {
        DeleteReminderDialog(context, reminder).setAction(Runnable {
            // The index is taken before removal, because it is gone from the list afterwards.
            val index = items.indexOf(reminder)
            items.remove(reminder)
            notifyItemRemoved(index)
        }).show()
    }

    override fun onShowReminderEvents(reminder: Reminder) {
        val fragment = ReminderDetailsFragment()
        // The reminder is stored in the arguments under the same entity key that the edit screens
        // use.
        fragment.arguments = TaskExecutor.createBundle(IntentKeys.instance.entityKey, reminder)
        (context as MainActivity).replaceFragment(fragment, false)
    }
}
