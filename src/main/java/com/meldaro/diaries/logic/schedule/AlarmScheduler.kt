/*
 * Keeps one broadcast alarm aimed at the earliest upcoming event. updateSchedule cancels the
 * previous alarm and, when events are pending, sets a new one at the first event's time carrying
 * their ids. scheduleNext also starts a ReminderNotifier whose true result rebuilds the schedule
 * once more.
 */
package com.meldaro.diaries.logic.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.logic.reminders.ReminderNotifier
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys

import java.util.Date

class AlarmScheduler {

    private fun scheduleExact(context: Context, date: Date, intent: PendingIntent) {
        Logger.INSTANCE.log("!!! Scheduling exact for: $date")
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val alarmInfo = AlarmManager.AlarmClockInfo(date.time, intent)
            alarmMgr.setAlarmClock(alarmInfo, intent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, date.time, intent)
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, date.time, intent)
        }
    }

    fun scheduleNext(context: Context) {
        updateSchedule(context, true)
    }

    fun updateSchedule(context: Context, first: Boolean) {
        if (first) {
            // The task runs on the thread pool, so the schedule below is built at once from the
            // current events, and again only after the task reports true.
            TaskExecutor.execute(object : ReminderNotifier(context) {
                override fun onPostExecute(res: Boolean) {
                    // reminders were prolonged, so the schedule is built once more
                    if (res) {
                        updateSchedule(context, false)
                    }
                }
            })
        }

        val nextEvents: List<Event> = DatabaseManager.INSTANCE.helper.getNextEvents()
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val broadcastIntent = Intent("com.meldaro.diaries.pets.SCHEDULE_EVENT")
        // Addressed to this app, so the receiver declared in the manifest gets it on Android 8+.
        broadcastIntent.setPackage(context.packageName)

        val alarmIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0)
        // The lookup matches an earlier PendingIntent by action, package and request code, with
        // extras ignored, so this cancel removes the alarm set by a previous run.
        alarmMgr.cancel(alarmIntent)

        if (nextEvents.isEmpty()) {
            Logger.INSTANCE.log("!!! Cancelling schedule")

        } else {
            // For events 4, 7 and 9 the extra holds "4,7,9", in the order getNextEvents returned
            // them.
            val ids = nextEvents.map { it.id }
            val idsString = TextUtils.join(",", ids)

            broadcastIntent.putExtra(IntentKeys.instance.getEventsIdsKey(), idsString)
            val event = nextEvents[0]

            // FLAG_CANCEL_CURRENT drops the existing PendingIntent so the new id list goes with
            // the alarm; reusing it would keep the old extras.
            val scheduledIntent = PendingIntent.getBroadcast(context, 0,
                    broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            scheduleExact(context, event.schedule!!, scheduledIntent)
        }
    }
}
