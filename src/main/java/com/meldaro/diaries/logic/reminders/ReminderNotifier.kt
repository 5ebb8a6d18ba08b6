/*
 * Runs in the background to prolong automatic reminders that have no events left. Each such
 * reminder is prolonged, announced with a broadcast carrying its id, and shown as a notification
 * that opens MainActivity for its profile. The task's result is true when at least one reminder
 * was prolonged.
 */
package com.meldaro.diaries.logic.reminders

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import com.meldaro.diaries.R
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.constants.IntentKeys

import java.io.Serializable

open class ReminderNotifier : AsyncTask<Void, Void, Boolean> {

    private val context: Context

    constructor(context: Context) {
        this.context = context
    }

    private fun showNotification(reminder: Reminder) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val contentTitle = reminder.text
        // The date shown is the completion date after prolong has run, formatted for the context.
        // It must be non-null at this point.
        val contentText = "" + context.getString(R.string.reminder_prolonged_until) +
                " " + DateFormatter.formatDate(context, reminder.completeDate!!)
        val subText = reminder.profile?.name

        val intent = Intent(context, MainActivity::class.java)
        val profileIdKey = IntentKeys.instance.getProfileIdKey()
        intent.putExtra(profileIdKey, reminder.profile?.id as Serializable?)
        // With both flags, an existing MainActivity on top is reused and the activities above it
        // are cleared.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The action and the reminder id keep each prolonged reminder's tap intent apart from the
        // others, so a new one cancels none that an earlier notification holds.
        intent.action = IntentKeys.instance.getActionProlongedKey()

        // The reminder id is used as both the request code and the notification id, so a later
        // prolongation of the same reminder replaces its earlier notification. setDefaults(-1)
        // turns on every default flag.
        NotificationCompat.Builder(context, context.getString(R.string.channel_reminder))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSubText(subText)
                .setShowWhen(true)
                .setDefaults(-1)
                .setContentIntent(PendingIntent.getActivity(context, reminder.id.toInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .build()
                .let { nm.notify(reminder.id.toInt(), it) }
    }

    override fun doInBackground(vararg params: Void): Boolean {
        var result = false

        // reminders with no events left are prolonged and the user is notified
        val dueReminders = DatabaseManager.INSTANCE.helper.autoProlongReminders
        for (reminder in dueReminders) {
            val eventCount = DatabaseManager.INSTANCE.helper.countEventsForReminder(reminder.id)

            // Only reminders with zero events are prolonged. The rest are left unchanged.
            if (eventCount != 0L)
                continue

            result = true
            reminder.prolong()

            // The broadcast is sent after prolong and carries the reminder's id under the reminder
            // id key.
            val broadcastIntent = Intent(IntentKeys.instance.getActionProlongedKey()).apply {
                putExtra(IntentKeys.instance.getReminderIdKey(), reminder.id)
            }
            context.sendBroadcast(broadcastIntent)

            showNotification(reminder)
        }
        return result
    }
}
