/*
 * Handles a summary alarm broadcast. A morning run gathers today's events from the active
 * reminders; an evening run gathers today's missed events. Completed events are dropped, and the
 * rest go into one inbox-style notification. On a morning with nothing to show, a short "nothing
 * upcoming" notice is posted instead. Both notification paths post under the same id, so a newer
 * one replaces an older one. Every broadcast, handled or not, ends by asking AlarmScheduler to
 * schedule the next alarm.
 */
package com.meldaro.diaries.logic.schedule

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.pets.R
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.util.DateFormatter
import java.util.Calendar

class SummaryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Broadcasts without the is_morning extra skip all work but still reach the rescheduling
        // call at the end.
        if (intent != null && intent.hasExtra("com.meldaro.diaries.is_morning")) {
            // The default of true never applies here, because the extra was checked just above.
            val isMorning = intent.getBooleanExtra("com.meldaro.diaries.is_morning", true)

            val events = ArrayList<Event>()

            if (isMorning) {
                // start and end bracket the current day, so each reminder yields only the
                // occurrences that fall on today.
                val start = Calendar.getInstance()
                DateFormatter.startOfDay(start)

                val end = Calendar.getInstance()
                DateFormatter.endOfDay(end)

                val reminders = DatabaseManager.INSTANCE.helper.getActiveReminders()

                for (reminder in reminders) {
                    // withRepeats asks for repeated occurrences inside the window; the summary
                    // later reads event.profile with !!, which needs the profile loaded.
                    events.addAll(reminder
                            .events(start.time, end.time, withProfile = true, withRepeats = true))
                }
            } else {
                events.addAll(DatabaseManager.INSTANCE.helper.missedEventsForToday)
            }
            // Completed events are filtered out after collection, for both the morning and the
            // evening branch.
            events.removeAll { it.isCompleted }

            // Only the first event's schedule is compared with today's date key. An empty list, or
            // a first event on another day, means no summary.
            val readyToShowSummary = !events.isEmpty()
                    && DateFormatter.getDateKey(events[0].schedule!!) == DateFormatter.getDateKey(Calendar.getInstance().time)

            if (readyToShowSummary) {
                showSummaryNotification(events, context, isMorning)
            } else if (isMorning) {
                val text = context.getString(R.string.alarm_result_upcoming_no)
                showNotification(context, text)
            }
        }
        AlarmScheduler().scheduleNext(context)
    }

    /**
     * Posts a title-only notification whose tap opens MainActivity with no extras.
     */
    private fun showNotification(context: Context, text: String) {
        val channelId = context.getString(R.string.channel_summary)
        val b = NotificationCompat.Builder(context, channelId)
        b.setContentTitle(text)
        b.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        b.setShowWhen(true)
        b.setSmallIcon(R.drawable.notification_icon)
        b.setDefaults(-1)
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // the new intent's extras are the ones delivered.
        b.setContentIntent(PendingIntent.getActivity(context, 0, createMainIntent(context), PendingIntent.FLAG_CANCEL_CURRENT))
        b.setAutoCancel(true)

        // send notification to users phone
        getNotificationManager(context).notify(Integer.MAX_VALUE - 2, b.build())
    }

    /**
     * Only called with a non-empty list; every event must have a profile and a schedule, since
     * both are read with !!.
     */
    private fun showSummaryNotification(events: List<Event>,
                                        context: Context,
                                        isMorning: Boolean) {
        val channelId = context.getString(R.string.channel_summary)
        val mainIntent = createMainIntent(context)
        // The details action opens MainActivity with show_today set and the date of the first
        // event.
        val detailsIntent = Intent(context, MainActivity::class.java)
        detailsIntent.putExtra("com.meldaro.diaries.show_today", true)
        detailsIntent.putExtra("com.meldaro.diaries.date", DateFormatter.format(events[0].schedule!!))
        detailsIntent.setClass(context, MainActivity::class.java)
        detailsIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val profile = events[0].profile!!
        // True when at least one event belongs to a profile other than the first event's; for
        // example, profiles 3, 3, 7 give true.
        val severalProfiles = events.any { it.profile!!.id != profile.id }

        val title = if (isMorning)
            context.getString(R.string.summary_morning)
        else
            context.getString(R.string.summary_evening)

        val style = NotificationCompat.InboxStyle()
        style.setBigContentTitle(title)

        // With a single profile, tapping opens that profile and its name goes into the summary
        // text. With several profiles, each line carries its own profile name instead.
        if (!severalProfiles) {
            mainIntent.putExtra("com.meldaro.diaries.profile_id", profile.id)
            style.setSummaryText(profile.name)
        }

        // at most five lines, then an ellipsis
        for ((count, event) in events.withIndex()) {
            // With seven events, indices 0 to 4 add five lines, then index 5 adds "..." and the
            // loop stops, giving six lines. With exactly five events no ellipsis appears.
            if (count + 1 <= 5) {
                val profileName = if (severalProfiles) " (${event.profile!!.name})" else ""
                // Each line reads as the formatted time, then the event text, then the profile
                // name in parentheses when several profiles are present.
                val text = "${DateFormatter.formatTime(context, event.schedule!!)} ${event.text}$profileName"
                style.addLine(text)
            } else {
                style.addLine("...")
                break
            }
        }
        val b = NotificationCompat.Builder(context, channelId)
        b.setContentTitle(title)
        b.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
        b.setShowWhen(true)
        b.setSmallIcon(R.drawable.notification_icon)
        b.setDefaults(-1)
        b.setContentIntent(PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT))
        b.setStyle(style)
        b.setAutoCancel(true)
        // separate request code so this PendingIntent does not cancel the content one
        b.addAction(R.drawable.plus_white, context.getString(R.string.summary_action_view),
                PendingIntent.getActivity(context, 1, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT))

        // send notification to users phone
        getNotificationManager(context).notify(Integer.MAX_VALUE - 2, b.build())
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it the intent,
     * rather than stacking a new instance.
     */
    private fun createMainIntent(context: Context): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.setClass(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        return intent
    }

    private fun getNotificationManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }
}
