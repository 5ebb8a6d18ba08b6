package com.meldaro.diaries.logic.startup

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldaro.diaries.core.reminders.scheduling.alarms.ReminderScheduler
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.settings.DeferMinutesProvider
import com.meldaro.diaries.utils.NotificationHelper

/**
 * Applies complete and defer actions from an event notification. Every broadcast ends by
 * scheduling alarms again.
 */
class StartupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Runs on every broadcast, before the intent is examined.
        ReminderScheduler.initialize()
        HelperFactory.getHelper().markCompletedReminders()


        if (intent != null) {
            val eventId = intent.getLongExtra("com.meldaro.diaries.event_id", -1)

            // The event's notification is cancelled by the event id converted to Int.
            if (eventId != -1L) { // dismiss the notification of this event
                val notificationManager = context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                notificationManager.cancel(eventId.toInt())
                NotificationHelper.refreshNotifications(notificationManager)
            }

            // The lookup also runs for -1. No matching event gives null, and nothing is updated.
            val event = HelperFactory.getHelper().get(
                    Event::class, eventId) as Event?

            if (event != null) {
                // Any other action only dismisses the notification.
                if ("com.meldaro.diaries.pets.ACTION_COMPLETE" == intent.action) {
                    //complete
                    event.setEventCompleted(true)
                    HelperFactory.getHelper().updateEvent(context, event)
                } else if ("com.meldaro.diaries.pets.ACTION_DEFER" == intent.action) {
                    //defer
                    event.deferByMinutes(DeferMinutesProvider.getDeferMinutes(context))
                    HelperFactory.getHelper().updateEvent(context, event)
                }
            }
        }

        // Runs even for a null intent.
        AlarmScheduler().schedule(context)
    }
}
