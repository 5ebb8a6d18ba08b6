/*
 * Fills one event row from an Event and wires up its interactions. bind writes the text, a time
 * line, the completion checkbox, an optional avatar handled by ProfileViewHolder and a status
 * icon. Toggling the checkbox writes isCompleted back into the entity and reports the status
 * change to the optional listener. Tapping the row opens an EventDialog that gets the same entity
 * and listener.
 */
package com.meldaro.diaries.components.holders

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.reminder.EventActionListener
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.ui.behavior.EventDialog
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys

import de.hdodenhof.circleimageview.CircleImageView

class EventViewHolder(itemView: View,
                      private val listener: EventActionListener?,
                      private val showDate: Boolean,
                      private val showProfile: Boolean) : EntityViewHolder<Event>(itemView) {

    override fun bind(entity: Event) {
        val title = itemView.findViewById<View>(R.id.event_text) as TextView
        title.text = entity.text

        val timeView = itemView.findViewById<View>(R.id.event_time) as TextView
        var time = ""
        // Completed events show when they were completed and others show when they are scheduled.
        // For example, with showDate and a category the line reads date | time | category; with no
        // date it holds only the category, and with neither it is empty.
        val date = if (entity.isCompleted) entity.completed else entity.schedule
        if (date != null) {
            if (showDate) {
                time = DateFormatter.formatDate(itemView.context, date) + " | "
            }
            time += DateFormatter.formatTime(itemView.context, date)
        }
        val category = entity.category
        if (category != null) {
            time += if (time.isBlank()) category.name else " | " + category.name
        }
        timeView.text = time

        (itemView.findViewById<View>(R.id.event_checkbox) as CheckBox).setOnCheckedChangeListener(null)
        (itemView.findViewById<View>(R.id.event_checkbox) as CheckBox).isChecked = entity.isCompleted
        (itemView.findViewById<View>(R.id.event_checkbox) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            val oldStatus = entity.status
            entity.isCompleted = isChecked
            listener?.onStatusChanged(entity, oldStatus, entity.status)
        }
        //picture
        (itemView.findViewById<View>(R.id.event_status_icon) as ImageView).visibility = View.INVISIBLE
        (itemView.findViewById<View>(R.id.event_checkbox) as CheckBox).isEnabled = true

        //profile
        if (showProfile) {
            (itemView.findViewById<View>(R.id.profile_avatar) as CircleImageView).visibility = View.VISIBLE
            // When showProfile is true the event must have a profile, or the non-null assertion
            // throws.
            ProfileViewHolder(itemView).bind(entity.profile!!)
        } else {
            (itemView.findViewById<View>(R.id.profile_avatar) as CircleImageView).visibility = View.GONE
        }

        when (entity.status) {
            EventStatus.Missed -> {
                (itemView.findViewById<View>(R.id.event_status_icon) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.event_status_icon) as ImageView).setImageResource(R.drawable.event_icon_missed)
            }
            EventStatus.Deferred -> {
                (itemView.findViewById<View>(R.id.event_status_icon) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.event_status_icon) as ImageView).setImageResource(R.drawable.event_icon_deferred)
            }
            // A completed event's checkbox stays checked and cannot be unticked from the row.
            EventStatus.Completed -> (itemView.findViewById<View>(R.id.event_checkbox) as CheckBox).isEnabled = false
            else -> {
            }
        }

        itemView.setOnClickListener {
            val dialogFragment = EventDialog()
            dialogFragment.listener = listener
            dialogFragment.arguments = TaskExecutor.createBundle(IntentKeys.instance.entityKey, entity)
            // The row must sit in an AppCompatActivity, or this cast fails when the row is tapped.
            val activity = itemView.context as AppCompatActivity
            dialogFragment.show(activity.supportFragmentManager, IntentKeys.instance.fragmentDialogKey)
        }
    }
}
