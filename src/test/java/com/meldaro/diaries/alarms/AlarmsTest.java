/*
 * Drives reminder alarms end to end under Robolectric. Reminders are entered through the real
 * EditReminderActivity. The single AlarmManager alarm is read from the shadow, and the test moves
 * the due events a minute into the past and then fires that alarm by hand. It then checks
 * notifications, broadcasts, started activities and stored event states. The helpers
 * edit/once/everyDay, clockPasses, fire and onlyAlarm share the alarm shadow and the database.
 * Most tests depend on exactly one alarm being set at a time, which onlyAlarm asserts. The main
 * looper is paused, so idle() runs only work that is already due, and later() moves the clock to
 * let frames and animations run.
 */
package com.meldaro.diaries.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.logic.schedule.SummaryReceiver;
import com.meldaro.diaries.ui.activities.AlarmActivity;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.edit.EditReminderActivity;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.Range;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Alarms and notifications (issue 6), on reminders entered through EditReminderActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Action and extra names come from the app's IntentKeys, so the assertions follow the app's
     * own values instead of repeating literals.
     */
    private final IntentKeys keys = IntentKeys.instance;
    /**
     * The shadow's scheduled-alarm list is live. Tests read it, fire alarms from it and, on boot,
     * clear it directly.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager nm;

    @Before
    public void setUp() {
        // AsyncTask work then runs synchronously on the calling thread, so the results are already
        // stored when the idle() that follows a fire returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // ReminderNotifier runs inline
        // Because frames wait for the clock, idle() alone never finishes an animation, and screens
        // are advanced with later() instead.
        ShadowChoreographer.setPaused(true);   // frames run as the clock moves: the alarm screen animates forever
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the host's default alarm ringtone, which the alarm screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(24 * 3600_000, 0));
    }

    /**
     * Checks that one alarm carries every event due at the earliest time, that an early firing
     * only re-arms it, and that completing events moves or cancels it.
     */
    @Test
    public void scheduleNextSetsOneAlarmForTheNextEventsAndAnEarlyAlarmOnlyReschedules() {
        // Both times are whole minutes because inMinutes zeroes seconds and milliseconds. The
        // editor's pickers can only set hour and minute, so the trigger time can equal the event
        // time exactly.
        Calendar at = inMinutes(120), atC = inMinutes(180);
        // a and b share a time, so a single alarm should carry both of their event ids. c is an
        // hour later.
        Reminder a = once("Pill A", at, false), b = once("Pill B", at, false), c = once("Pill C", atC, false);

        // Only one alarm is expected even though three reminders are stored.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.meldaro.diaries.pets.SCHEDULE_EVENT", fired.getAction());
        assertEquals(app.getPackageName(), fired.getPackage());
        // The ids extra is a comma-joined list, a's event first, for example "5,6".
        assertEquals(event(a).getId() + "," + event(b).getId(), fired.getStringExtra(keys.getEventsIdsKey()));

        // fired before its time: nothing is notified, the app opens and the alarm is set again
        alarms.fireAlarm(alarm);
        // idle() lets the receiver handle the firing. Neither event has been moved into the past,
        // so both are still ahead.
        idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The same trigger time is set again because the events are still pending at the time they
        // had before.
        assertEquals(at.getTimeInMillis(), onlyAlarm().getTriggerAtMs());

        // complete() saves through updateEventAndSchedule, which also re-arms the alarm. Once a
        // and b are done, the next due event is c.
        complete(a);
        complete(b);
        assertEquals(atC.getTimeInMillis(), onlyAlarm().getTriggerAtMs());
        complete(c);
        assertTrue("none pending cancels it", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmForAFreeUserOffersProActionsThatOpenThePurchase() {
        // show-alarm is on and no purchase flag is stored, so the user is treated as free.
        Reminder r = once("Pill A", inMinutes(60), true);
        Event e = fire(r).get(0);

        // An event that fires and gets no action is stored as Missed.
        assertEquals(EventStatus.Missed, helper().getEntity(Event.class, e.getId()).getStatus());
        // Each event's notification is posted under its event id, cast to int.
        Notification n = posted((int) e.getId());
        assertEquals(app.getString(R.string.channel_reminder), n.getChannelId());
        assertNotNull("the channel exists", nm.getNotificationChannel(n.getChannelId()));
        assertEquals("Pill A", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(r.getProfile().getId(), open.getSerializableExtra(keys.getProfileIdKey()));
        // Free users see both action titles suffixed with " (PRO)". actions[0] is defer and
        // actions[1] is complete.
        assertEquals(app.getString(R.string.event_action_defer) + " (PRO)", n.actions[0].title.toString());
        assertEquals(app.getString(R.string.event_action_complete) + " (PRO)", n.actions[1].title.toString());
        // Every action starts an activity carrying the start-purchase flag and the event id,
        // rather than sending a broadcast.
        for (Notification.Action action : n.actions) {
            Intent purchase = shadowOf(action.actionIntent).getSavedIntent();
            assertTrue(shadowOf(action.actionIntent).isActivityIntent());
            assertTrue(purchase.getBooleanExtra(keys.getStartPurchaseKey(), false));
            assertEquals(e.getId(), purchase.getLongExtra(keys.getEventIdKey(), -1));
        }
        // show-alarm: a group summary and the alarm screen
        assertNotNull(posted(0));
        Intent screen = started();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // A single event is passed to the alarm screen as its id in string form, the same format
        // as the alarm's comma list.
        assertEquals(String.valueOf(e.getId()), screen.getStringExtra(keys.getEventsIdsKey()));
    }

    @Test
    public void firedAlarmForAPaidUserBroadcastsCompleteAndDefer() {
        // Storing true under key_purchased makes the notifier build a paid user's actions.
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.key_purchased), true);
        Event e = fire(once("Pill A", inMinutes(60), false)).get(0);

        Notification n = posted((int) e.getId());
        assertEquals(app.getString(R.string.event_action_defer), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.event_action_complete), n.actions[1].title.toString());
        // broadcastOf also asserts that each action is a broadcast intent.
        assertEquals(keys.getActionDeferKey(), broadcastOf(n.actions[0]).getAction());
        assertEquals(keys.getActionCompleteKey(), broadcastOf(n.actions[1]).getAction());
        assertEquals(e.getId(), broadcastOf(n.actions[1]).getLongExtra(keys.getEventIdKey(), -1));
        // no show-alarm: no summary, no alarm screen
        assertNull(posted(0));
        assertNull(started());
    }

    @Test
    public void completeAndDeferFromTheNotificationActions() throws Exception {
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.key_purchased), true);
        // The defer length is stored as the string "30" and read as minutes.
        Prefs.INSTANCE.putString2(app, app.getString(R.string.prefs_key_defer_length), "30");
        Calendar at = inMinutes(60);
        // later is ten hours ahead and is not fired. It checks that acting on a and b leaves other
        // events Scheduled.
        Reminder a = once("Pill A", at, true), b = once("Pill B", at, true), later = once("Pill C", inMinutes(600), false);
        List<Event> due = fire(a, b);
        // each notification keeps its own tap intent
        assertFalse(shadowOf(posted(due.get(0).getId()).contentIntent).isCanceled());

        // actions[1] is complete. send() dispatches the PendingIntent, and idle() lets its
        // receiver run.
        posted((int) due.get(0).getId()).actions[1].actionIntent.send();
        idle();
        assertEquals(EventStatus.Completed, event(a).getStatus());
        // Only the completed event's notification goes. The summary at id 0 stays because b's
        // notification is still posted.
        assertNull(posted((int) due.get(0).getId()));
        assertNotNull(posted(0));

        Event before = event(b);
        posted((int) due.get(1).getId()).actions[0].actionIntent.send();
        idle();
        assertEquals(EventStatus.Deferred, event(b).getStatus());
        // Deferring adds the defer length to the schedule. fire() had set it to a minute ago, so
        // 30 minutes (1,800,000 ms) later puts it 29 minutes ahead.
        assertEquals(before.getSchedule().getTime() + 30 * 60_000L, event(b).getSchedule().getTime());
        assertTrue("group tidied", shadowOf(nm).getAllNotifications().isEmpty());
        // The re-armed alarm points at b's new time, which is earlier than later's event ten hours
        // ahead.
        assertEquals(event(b).getSchedule().getTime(), onlyAlarm().getTriggerAtMs());
        assertEquals(EventStatus.Scheduled, event(later).getStatus());
    }

    @Test
    public void olderStartupReceiverCompletesAndDefersOnThePetsActions() {
        // Checks the older action strings and a literal extra name, both sent as package-limited
        // broadcasts.
        Calendar at = inMinutes(60);
        Reminder a = once("Pill A", at, false), b = once("Pill B", at, false);
        fire(a, b);
        // The event is read before deferring so that its old schedule can be compared afterwards.
        Event deferred = event(b);

        sendPets("com.meldaro.diaries.pets.ACTION_COMPLETE", event(a));
        sendPets("com.meldaro.diaries.pets.ACTION_DEFER", deferred);
        assertEquals(EventStatus.Completed, event(a).getStatus());
        // The expected shift is taken from Prefs.getDeferLength, so the test does not depend on
        // the default value.
        assertEquals(deferred.getSchedule().getTime() + Prefs.INSTANCE.getDeferLength(app) * 60_000L, event(b).getSchedule().getTime());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(event(b).getSchedule().getTime(), onlyAlarm().getTriggerAtMs());
    }

    @Test
    public void bootMarksPassedEventsMissedAndReschedules() {
        Reminder a = once("Pill A", inMinutes(60), false), b = once("Pill B", inMinutes(120), false);
        // The event's time passes without its alarm being fired, as if the device had been off at
        // that moment.
        clockPasses(event(a));
        // Emptying the shadow list makes sure any alarm found afterwards was set by the boot
        // receiver.
        alarms.getScheduledAlarms().clear();

        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(EventStatus.Missed, event(a).getStatus());
        assertEquals(event(b).getSchedule().getTime(), onlyAlarm().getTriggerAtMs());
    }

    @Test
    public void alarmScreenCompleteDropShowsTheTakenPageWithUpcomingEvents() {
        Calendar at = inMinutes(60);
        Reminder a = once("Pill A", at, true), b = once("Pill B", at, true);
        // Pill C, ten hours ahead, should appear in the upcoming list once the two due events are
        // handled.
        once("Pill C", inMinutes(600), false);
        fire(a, b);
        AlarmActivity screen = startAlarmScreen();
        // With two events, the title shows the multiple-events label followed by the count.
        assertEquals(app.getString(R.string.general_multiple_events) + ": 2", text(screen, R.id.alarm_medicine));
        // Vibration is on by default while the alarm screen is shown.
        assertTrue(vibrating());

        // A single drop on complete completes every event the screen was opened for.
        drop(screen, R.id.alarm_action_complete);
        assertEquals(EventStatus.Completed, event(a).getStatus());
        assertEquals(EventStatus.Completed, event(b).getStatus());
        assertEquals(app.getString(R.string.alarm_result_completed), text(screen, R.id.alarm_result_text));
        assertEquals(app.getString(R.string.settings_notifications_hide_upcoming_title), text(screen, R.id.alarm_result_upcoming_message));
        // later(100) gives the upcoming list time to bind and lay out before its children are
        // read.
        later(100);
        RecyclerView upcoming = screen.findViewById(R.id.alarm_result_upcoming);
        assertEquals("Pill C", ((TextView) upcoming.getChildAt(1).findViewById(R.id.event_text)).getText().toString());
        assertNotNull(screen.findViewById(R.id.alarm_native_view));
        // The result page stays open until cancel is tapped, whereas dismiss and defer finish the
        // screen at once.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.alarm_button_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmScreenDismissAndDeferDrops() {
        Reminder c = once("Pill C", inMinutes(90), true);
        fire(c);
        AlarmActivity screen = startAlarmScreen();
        assertEquals("Pill C", text(screen, R.id.alarm_medicine));
        // The expected text uses the app's own DateFormatter, so it matches whatever format the
        // device settings choose.
        assertEquals(DateFormatter.INSTANCE.formatDateTime(app, event(c).getSchedule()), text(screen, R.id.alarm_time));
        // FLAG_SHOW_WHEN_LOCKED lets the alarm screen appear over the lock screen.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // onKeyDown returning true means the volume key is consumed by the screen and not passed
        // on.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse("volume key silences", vibrating());
        drop(screen, R.id.alarm_action_dismiss);
        assertEquals(app.getString(R.string.alarm_result_dismissed), text(screen, R.id.alarm_result_text));
        assertEquals(EventStatus.Missed, event(c).getStatus());
        assertTrue(screen.isFinishing());

        // Turns vibration off for the second alarm within the same test.
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.prefs_key_vibrate), false);
        Reminder a = once("Pill A", inMinutes(60), true);
        // c is already Missed, so only a's alarm remains, which is what onlyAlarm inside fire
        // requires.
        fire(a);
        Event before = event(a);
        screen = startAlarmScreen();
        assertFalse("vibration turned off", vibrating());
        drop(screen, R.id.alarm_action_defer);
        assertEquals(before.getSchedule().getTime() + Prefs.INSTANCE.getDeferLength(app) * 60_000L, event(a).getSchedule().getTime());
        assertEquals(EventStatus.Deferred, event(a).getStatus());
        assertTrue(text(screen, R.id.alarm_result_text).startsWith(app.getString(R.string.alarm_result_deferred)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmScreenClosedBeforeADropStopsThePillHint() {
        fire(once("Pill C", inMinutes(90), true));
        // setup() takes the screen through create, start and resume.
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, started()).setup();
        later(100);
        // The screen is torn down before any drop, while its pill hint is still repeating.
        screen.pause().stop().destroy();
        // the pill hint repeats every 2 s while it runs: within 10 s everything else has settled
        for (int s = 0; s < 10 && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); s++) {
            later(1000);
        }
        assertEquals("nothing left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void autoProlongReminderWithNoEventsLeftIsProlongedAndNotified() {
        // Collects every prolonged broadcast, so the test can check that exactly one is sent per
        // prolonged reminder.
        List<Intent> told = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter(keys.getActionProlongedKey()));

        // started 20 days ago for the default 10 days: its events are all past
        Reminder r = everyDay("Drops", inMinutes(-20 * 24 * 60), true);
        // idle() lets the prolong work that follows the save finish.
        idle();
        Reminder read = helper().getEntity(Reminder.class, r.getId());
        // The stored complete date must be later than the one the editor returned with the saved
        // reminder.
        assertTrue(read.getCompleteDate().after(r.getCompleteDate()));
        assertTrue(helper().countEventsForReminder(r.getId()) > 0);
        // One broadcast is expected, carrying the prolonged reminder's id.
        assertEquals(1, told.size());
        assertEquals(r.getId(), told.get(0).getLongExtra(keys.getReminderIdKey(), -1));
        // The prolong notification is posted under the reminder id.
        Notification n = posted((int) r.getId());
        assertEquals("Drops", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().startsWith(app.getString(R.string.reminder_prolonged_until)));
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        // a second one prolonged later leaves the first notification's tap intent working
        Reminder other = everyDay("Pills", inMinutes(-20 * 24 * 60), true);
        idle();
        assertNotNull(posted(other.getId()));
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }

    @Test
    public void summaryListsTodaysEventsInTheMorningAndMissedOnesInTheEvening() {
        // With no events at all, the morning summary's title says that nothing is upcoming.
        summary(true);
        assertEquals(app.getString(R.string.alarm_result_upcoming_no), shadowOf(summaryNotification()).getContentTitle().toString());

        // The reminder started yesterday, so it already has an event today for the morning list.
        everyDay("Drops", inMinutes(-24 * 60), false);
        // Today at 00:00 local time. inMinutes has already zeroed the seconds and milliseconds.
        Calendar midnight = inMinutes(0);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        once("Vet", midnight, false);   // today at 00:00: missed at once, its reminder completed

        summary(true);
        Notification n = summaryNotification();
        assertEquals(app.getString(R.string.channel_summary), n.getChannelId());
        assertNotNull("the channel exists", nm.getNotificationChannel(n.getChannelId()));
        assertEquals(app.getString(R.string.summary_morning), shadowOf(n).getContentTitle().toString());
        // The lines are read from EXTRA_TEXT_LINES. Every line must end with Drops, so the missed
        // Vet event is not in the morning list.
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertTrue(lines.length > 0);
        for (CharSequence line : lines) {
            assertTrue(line.toString(), line.toString().endsWith("Drops"));
        }

        summary(false);
        n = summaryNotification();
        assertEquals(app.getString(R.string.summary_evening), shadowOf(n).getContentTitle().toString());
        // Arrays.toString puts all the lines into the failure message.
        String all = java.util.Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(all, all.contains("Vet"));
    }

    private static DatabaseHelper helper() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the next started activity from the queue and returns null when none is
     * left, so a launch can be read only once.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Takes a long so that event and reminder ids can be passed as they are. Returns null when
     * nothing is posted under the id.
     */
    private Notification posted(long id) {
        return shadowOf(nm).getNotification((int) id);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Marks the reminder's first event completed and saves it through the path that also re-arms
     * the alarm.
     */
    private void complete(Reminder reminder) {
        Event e = event(reminder);
        e.setCompleted(true);
        helper().updateEventAndSchedule(app, e);
    }

    /** Moves the clock on frame by frame, so that animations run to their end. */
    private static void later(long ms) {
        // Steps of 20 ms, so later(100) runs five steps and later(1500) runs seventy-five, letting
        // each frame due in between run.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Zeroing seconds and milliseconds lets times set through the hour-and-minute pickers compare
     * exactly. Negative values go back in time, so -20*24*60 is twenty days ago.
     */
    private static Calendar inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A Once reminder entered in the editor: date, time, title, show-alarm; saved from the menu. */
    private Reminder once(String title, Calendar at, boolean showAlarm) {
        return edit(title, at, R.id.edit_reminder_regime_once, showAlarm, false);
    }

    /** An every-day reminder (default duration and time of day) starting on the given day. */
    private Reminder everyDay(String title, Calendar start, boolean autoProlong) {
        return edit(title, start, R.id.edit_reminder_regime_everyday, false, autoProlong);
    }

    /**
     * Drives the real editor: title, date, regime, a time only for Once, then the toggles, then
     * save from the menu. The saved reminder, with its id, is read back from the result intent.
     */
    private Reminder edit(String title, Calendar at, int regime, boolean showAlarm, boolean autoProlong) {
        EditReminderActivity editor = Robolectric.buildActivity(EditReminderActivity.class).setup().get();
        // Lets the editor's delayed work run before its views are touched.
        later(1000);
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        editor.findViewById(R.id.edit_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, like Calendar's, so the value passes through
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.findViewById(regime).performClick();
        later(1000);
        // Every-day reminders keep the editor's default time of day, so the time picker is used
        // only for Once.
        if (regime == R.id.edit_reminder_regime_once) {
            editor.findViewById(R.id.edit_time).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (showAlarm) {
            editor.findViewById(R.id.edit_show_alarm).performClick();
        }
        if (autoProlong) {
            editor.findViewById(R.id.edit_reminder_autoprolong_text_view).performClick();
        }
        shadowOf(editor).clickMenuItem(R.id.edit_save);
        idle();
        // The editor finishes only after a successful save, so this also shows that the input
        // passed validation.
        assertTrue("reminder saved", editor.isFinishing());
        return (Reminder) shadowOf(editor).getResultIntent().getSerializableExtra(keys.getEntityKey());
    }

    private Event event(Reminder reminder) {
        // Takes the first event the helper returns for the reminder, using a new Range.
        return helper().getEventsForReminder(reminder.getId(), new Range()).get(0);
    }

    /** Stands in for the clock reaching an event's time: the event is moved to a minute ago. */
    private void clockPasses(Event event) {
        event.setSchedule(inMinutes(-1).getTime());
        // The event is written back, so the app reads the earlier time when the alarm fires.
        helper().updateEntity(event, Event.class);
    }

    /** Lets the reminders' first events fall due, then fires the one alarm set for them. */
    private List<Event> fire(Reminder... reminders) {
        // The alarm is taken before the events are moved and is then fired as it stands.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        List<Event> due = new ArrayList<>();
        for (Reminder r : reminders) {
            Event e = event(r);
            clockPasses(e);
            due.add(e);
        }
        // The events are now a minute in the past, so the app treats them as due, not as fired
        // early.
        alarms.fireAlarm(alarm);
        idle();
        return due;
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Fails the test unless exactly one alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    private static Intent broadcastOf(Notification.Action action) {
        assertTrue(shadowOf(action.actionIntent).isBroadcastIntent());
        return shadowOf(action.actionIntent).getSavedIntent();
    }

    private void sendPets(String action, Event event) {
        // Uses a literal extra name instead of an IntentKeys value.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.meldaro.diaries.event_id", event.getId()));
        idle();
    }

    /**
     * Reads the launch recorded by the last fire, checks that it is the alarm screen, and starts
     * that screen from it.
     */
    private AlarmActivity startAlarmScreen() {
        Intent intent = started();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        // Lets the screen's first frames run.
        later(100);
        return screen;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags the alarm icon from its place onto a target, as a finger does, and lets the reveal end. */
    private static void drop(AlarmActivity screen, int targetId) {
        View control = screen.findViewById(R.id.alarm_control_view);
        View icon = screen.findViewById(R.id.alarm_action_icon);
        View target = screen.findViewById(targetId);
        // Centres come from getLeft and getTop, which are relative to each view's parent, and are
        // used as coordinates in the control view.
        float x0 = icon.getLeft() + icon.getWidth() / 2f, y0 = icon.getTop() + icon.getHeight() / 2f;
        float x1 = target.getLeft() + target.getWidth() / 2f, y1 = target.getTop() + target.getHeight() / 2f;
        // Down, two moves and up, 50 ms apart, all on one gesture start time.
        long t = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        // Gives the reveal animation time to end before the result texts are read.
        later(1500);
    }

    private void summary(boolean morning) {
        // An explicit intent to SummaryReceiver with a literal extra name that picks the morning
        // or evening summary.
        app.sendBroadcast(new Intent(app, SummaryReceiver.class).putExtra("com.meldaro.diaries.is_morning", morning));
        idle();
    }

    private Notification summaryNotification() {
        // The summary notification is read under the id Integer.MAX_VALUE - 2.
        return posted(Integer.MAX_VALUE - 2);
    }
}
