/*
 * Runs on every broadcast it receives. It first updates missed events and active reminders in the
 * database. If the intent names an event, it then clears that event's notification and applies a
 * complete or defer action to the event. Finally it schedules the next alarm, so the schedule
 * reflects those changes.
 */
package com.meldaro.diaries.logic.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys

class StartupReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        DatabaseManager.INSTANCE.helper.markPassedEventsAsMissed()
        DatabaseManager.INSTANCE.helper.checkActiveReminders()

        intent?.let {
            // -1 marks an intent without an event id. The notification is cancelled only for a
            // real id, and its Int value is the notification id.
            var eventId = it.getLongExtra(IntentKeys.instance.getEventIdKey(), -1)

            if (eventId != -1L) {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(eventId.toInt())

                TaskExecutor.refreshNotifications(nm)
            }

            val e = DatabaseManager.INSTANCE.helper.getEntity(Event::class.java, eventId)

            e?.let { event ->
                //if we have complete action
                if (IntentKeys.instance.getActionCompleteKey() == it.action) {
                    event.isCompleted = true
                    DatabaseManager.INSTANCE.helper.updateEventAndSchedule(context, event)

                    //if we have defer action
                } else if (IntentKeys.instance.getActionDeferKey() == it.action) {
                    // The event is moved later by the deferral length from preferences, then saved
                    // and rescheduled.
                    event.deferByMinutes(Prefs.INSTANCE.getDeferLength(context))
                    DatabaseManager.INSTANCE.helper.updateEventAndSchedule(context, event)
                }
            }
        }

        AlarmScheduler().scheduleNext(context)
    }
}
