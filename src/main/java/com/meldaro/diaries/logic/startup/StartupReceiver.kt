/*
 * Responds to broadcasts that touch event state. It first marks passed events as missed and checks
 * the active reminders. When an event id is present, it dismisses that event's notification and
 * applies a complete or defer action to the event. Every path ends by scheduling the next alarm.
 */
package com.meldaro.diaries.logic.startup

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor

class StartupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // This database upkeep runs before the intent is read, so it happens even for broadcasts
        // that carry no data.
        DatabaseManager.INSTANCE.helper.markPassedEventsAsMissed()
        DatabaseManager.INSTANCE.helper.checkActiveReminders()


        if (intent != null) {
            val eventId = intent.getLongExtra("com.meldaro.diaries.event_id", -1)

            if (eventId != -1L) { // dismiss the notification of this event
                val notificationManager = context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // The notification id is the event id narrowed to Int, so the cancel matches only
                // a notification posted under that same value.
                notificationManager.cancel(eventId.toInt())
                TaskExecutor.refreshNotifications(notificationManager)
            }

            // Without the extra the lookup uses -1; the action branches below run only when an
            // entity is returned.
            val event = DatabaseManager.INSTANCE.helper.getEntity(
                    Event::class.java, eventId)

            if (event != null) {
                // Any other action leaves the event unchanged. Both handled actions save through
                // updateEventAndSchedule; defer reads its length from preferences at the moment of
                // the broadcast.
                if ("com.meldaro.diaries.pets.ACTION_COMPLETE" == intent.action) {
                    //complete
                    event.isCompleted = true
                    DatabaseManager.INSTANCE.helper.updateEventAndSchedule(context, event)
                } else if ("com.meldaro.diaries.pets.ACTION_DEFER" == intent.action) {
                    //defer
                    event.deferByMinutes(Prefs.INSTANCE.getDeferLength(context))
                    DatabaseManager.INSTANCE.helper.updateEventAndSchedule(context, event)
                }
            }
        }

        AlarmScheduler().scheduleNext(context)
    }
}
