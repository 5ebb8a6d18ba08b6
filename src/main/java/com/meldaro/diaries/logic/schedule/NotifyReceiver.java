/*
 * Reacts to a reminder alarm broadcast whose extra lists event ids joined by commas. Each stored,
 * due event is marked Missed, saved, and shown as its own notification with defer and complete
 * actions. Events that ask for an alarm are gathered and opened together in AlarmActivity, behind
 * a group summary where grouping is supported. If a listed event is not due yet, the receiver
 * reschedules and opens MainActivity instead. Every path that ends normally asks AlarmScheduler to
 * schedule the next alarm.
 */
package com.meldaro.diaries.logic.schedule;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.AlarmActivity;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.StringUtils;
import com.meldaro.diaries.util.TaskExecutor;
import com.meldaro.diaries.util.constants.IntentKeys;

import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public final class NotifyReceiver extends BroadcastReceiver {

    /**
     * The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one;
     * the ids are passed on in the same comma-joined form.
     */
    private final void showAlarmScreen(Context context, String ids) {
        Logger.INSTANCE.log("NotifyReceiver: show AlarmScreen, ids = " + ids);
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(IntentKeys.instance.getEventsIdsKey(), ids);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ids;
        NotificationManagerCompat manager;
        if (intent != null) {

            manager = NotificationManagerCompat.from(context);
            ids = intent.getStringExtra(IntentKeys.instance.getEventsIdsKey());

            String text = "Notify service: " + ids;
            Logger.INSTANCE.log(text);

            // A missing or blank list skips all work, but the next alarm is still scheduled at the
            // end.
            if(StringUtils.INSTANCE.isNotNullOrBlank(ids)) {
                ArrayList alarmIds = new ArrayList();
                // Read once for the whole batch: it decides whether the notification actions send
                // broadcasts or lead to the purchase prompt.
                boolean isPurchased = Prefs.INSTANCE.isPurchased(context);
                String ch = context.getString(R.string.channel_reminder);
                // For example "4,9" gives "4" and "9"; each piece must be a plain number, as
                // parseLong throws on spaces or on an empty piece from a stray comma.
                Iterator idIterator = StringsKt.split((CharSequence) ids, new String[]{","}, false, 0).iterator();

                while(idIterator.hasNext()) {
                    String id = (String)idIterator.next();
                    Event event = DatabaseManager.INSTANCE.getHelper().getEntity(Event.class, Long.parseLong(id));
                    // An id with no stored event is skipped without a notification.
                    if (event != null) {
                        Calendar nowEvent = Calendar.getInstance();
                        Date nowEventDate = nowEvent.getTime();
                        // The return leaves every later id in the list unhandled, and no alarm
                        // screen or summary is shown, though notifications already posted for
                        // earlier ids stay.
                        if (nowEventDate.before(event.getSchedule())) {
                            // Event is not due yet: reschedule and open the app instead
                            AlarmScheduler reminderScheduler = new AlarmScheduler();
                            reminderScheduler.scheduleNext(context);
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(mainIntent);
                            return;
                        }
                        // Every due event gets a notification; only those flagged for an alarm
                        // also go to the alarm screen.
                        if (event.getShowAlarm()) {
                            alarmIds.add(id);
                        }

                        event.setStatus(EventStatus.Missed);
                        DatabaseManager.INSTANCE.getHelper().updateEventWithScheduling(context, event, false, true);

                        // Defer and complete are broadcasts limited to this app's package and
                        // carry the event id, so the handler knows which event to change.
                        Intent complete = new Intent(IntentKeys.instance.getActionCompleteKey());
                        complete.setPackage(context.getPackageName());
                        complete.putExtra(IntentKeys.instance.getEventIdKey(), event.getId());

                        Intent defer = new Intent(IntentKeys.instance.getActionDeferKey());
                        defer.setPackage(context.getPackageName());
                        defer.putExtra(IntentKeys.instance.getEventIdKey(), event.getId());

                        Intent tapIntent = new Intent(context, MainActivity.class);
                        String profileIdKey = IntentKeys.instance.getProfileIdKey();
                        Profile eventProfile = event.getProfile();
                        // Without a profile, the extra is stored as null.
                        tapIntent.putExtra(profileIdKey, (Serializable) (eventProfile != null ? Long.valueOf(eventProfile.getId()) : null));
                        tapIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Purchase prompt for users who have not bought: it becomes the target of
                        // both actions, with the event id as request code and FLAG_UPDATE_CURRENT
                        // so its extras stay current.
                        Intent alarm = new Intent(context, MainActivity.class);
                        alarm.putExtra(IntentKeys.instance.getStartPurchaseKey(), true);
                        alarm.putExtra(IntentKeys.instance.getEventIdKey(), event.getId());
                        alarm.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent alarmP = PendingIntent.getActivity(context, (int) event.getId(), alarm, PendingIntent.FLAG_UPDATE_CURRENT);

                        Category category = event.getCategory();
                        String categoryName = category != null ? category.getName() : null;
                        String eventText = event.getText();
                        Profile profile = event.getProfile();
                        String name = profile != null ? profile.getName() : null;

                        NotificationCompat.Builder builder;

                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText((CharSequence)eventText);

                        // The title is the category name, the body and expanded text are the event
                        // text, and the profile name goes below as sub text.
                        builder = new NotificationCompat.Builder(context, ch).setSmallIcon(R.drawable.notification_icon).setContentTitle((CharSequence)categoryName).setContentText((CharSequence)eventText).setColor(ContextCompat.getColor(context, R.color.colorPrimary)).setSubText((CharSequence)name);
                        // The negated event id keeps one tap intent per event, apart from the
                        // purchase prompt, so a later notification cancels none of the earlier ones.
                        PendingIntent launchIntent = PendingIntent.getActivity(context, (int) -event.getId(), tapIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // Both broadcasts share the event id as request code but differ in action,
                        // so they remain separate PendingIntents; without the purchase, both
                        // buttons carry a PRO suffix and open the prompt.
                        builder.setShowWhen(true).setDefaults(-1).setContentIntent(launchIntent).setStyle(bigTextStyle).setAutoCancel(true).addAction(R.drawable.notification_deffer, context.getString(R.string.event_action_defer) + (isPurchased ? "" : " (PRO)"), isPurchased ? PendingIntent.getBroadcast(context, (int) event.getId(), defer, PendingIntent.FLAG_CANCEL_CURRENT) : alarmP)
                                .addAction(R.drawable.notification_take, context.getString(R.string.event_action_complete) + (isPurchased ? "" : " (PRO)"), isPurchased ? PendingIntent.getBroadcast(context, (int)event.getId(), complete, PendingIntent.FLAG_CANCEL_CURRENT) : alarmP);

                        if(TaskExecutor.INSTANCE.isGroupingSupported()) {
                            builder.setGroup("group_diaries_notification");
                        }

                        Notification built = builder.build();
                        // The event id, cut to an int, is the notification id, so firing the same
                        // event again replaces its notification rather than adding one.
                        manager.notify((int)event.getId(), built);
                    }
                }

                // The xor with true negates isEmpty, so this runs only when at least one event
                // asked for an alarm.
                if(((Collection)alarmIds).isEmpty() ^ true) {
                    if(TaskExecutor.INSTANCE.isGroupingSupported()) {

                        Notification summary = (new NotificationCompat.Builder(context, ch)).setSmallIcon(R.drawable.notification_icon).setColor(ContextCompat.getColor(context, R.color.colorPrimary)).setContentTitle((CharSequence)context.getString(R.string.general_multiple_events)).setShowWhen(true).setAutoCancel(true).setGroup("group_diaries_notification").setGroupSummary(true).build();
                        // Id 0 keeps a single summary, which each later batch replaces.
                        manager.notify(0, summary);
                    }

                    // For example ids 4 and 9 are joined back to "4,9", the form the alarm screen
                    // reads.
                    String joinedIds = TextUtils.join((CharSequence)",", (Iterable)alarmIds);
                    showAlarmScreen(context, joinedIds);
                }
            }
        }
        // Runs after every normal path apart from the early return, which schedules on its own.
        new AlarmScheduler().scheduleNext(context);
    }
}
