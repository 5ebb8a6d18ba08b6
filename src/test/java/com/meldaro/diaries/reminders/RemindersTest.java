/*
 * Exercises reminders under Robolectric: static helpers build Reminder entities, store them
 * through the shared DatabaseManager helper and run ReminderScheduler to make their events, and
 * assertDays checks which days got events and each event's status. The editor tests open
 * EditReminderActivity with or without a reminder extra, drive its widgets and the save menu item,
 * and then read the database. The tab tests register a local billing service so MainActivity can
 * start, switch to the Reminders tab, and drive rows, the bottom sheet and confirmation dialogs.
 * UI steps are each followed by idle(), so that posted main-looper work has run before anything is
 * asserted.
 */
package com.meldaro.diaries.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.meldaro.diaries.R;
import com.meldaro.diaries.Waits;
import com.meldaro.diaries.components.adapters.HistoryAdapter;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.RegimeController;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.ReminderTime;
import com.meldaro.diaries.entities.enums.DaysCountType;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.entities.enums.Period;
import com.meldaro.diaries.entities.enums.ReminderRegime;
import com.meldaro.diaries.entities.enums.ReminderStatus;
import com.meldaro.diaries.logic.schedule.ReminderScheduler;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity;
import com.meldaro.diaries.ui.activities.edit.EditReminderActivity;
import com.meldaro.diaries.ui.fragments.ReminderDetailsFragment;
import com.meldaro.diaries.ui.fragments.RemindersFragment;
import com.meldaro.diaries.ui.views.TimeSelectorView;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.Range;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Reminders: the edit screen with every regime, event generation, the Reminders tab, its sheet and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Id of the positive button, used to find the confirming button of picker and alert dialogs
     * through getButton.
     */
    private static final int OK = android.content.DialogInterface.BUTTON_POSITIVE;

    /**
     * Every helper and test reaches the database through this one DatabaseManager helper, so
     * entities saved by the helpers are the ones the activities later read.
     */
    private static DatabaseHelper db() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    /**
     * Advances the paused main looper by 400 ms so that posted and short-delayed UI work runs
     * before the caller asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Start of today from DateFormatter.startOfDay, moved by offset days and set to the given
     * hour; for example day(-2, 9) is 09:00 two days ago and day(1, 0) is tomorrow's midnight.
     */
    private static Calendar day(int offset, int hour) {
        Calendar c = DateFormatter.INSTANCE.startOfDay(Calendar.getInstance());
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    /**
     * Builds an unsaved reminder on the first profile and first category. The title joins the
     * regime and the start day, which row() and sheet() later match on, so two reminders in one
     * test need a different regime or start day.
     */
    private static Reminder reminder(ReminderRegime regime, int startDay, int count, DaysCountType type, boolean autoProlong, Period period) {
        ReminderTime time = new ReminderTime();
        time.setPeriod(period);
        // Only Once gets an explicit time (09:00 on its start day); the other regimes leave time1
        // null and take their times from the Period.
        time.setTime1(regime == ReminderRegime.Once ? day(startDay, 9).getTime() : null);
        Reminder reminder = new Reminder();
        reminder.setText("Drops " + regime + startDay);
        reminder.setProfile(db().getFirstProfile());
        reminder.setCategory(db().getCategories().get(0));
        reminder.setRegimeController(new RegimeController(regime, count, type, 0, 0, DaysCountType.Days, time));
        reminder.setStartDate(day(startDay, 0).getTime());
        reminder.setAutoProlong(autoProlong);
        return reminder;
    }

    /** Stores the reminder as the edit screen does and generates its events. */
    private static Reminder save(Reminder reminder, boolean includePast) {
        // The end date is computed before anything is stored, so it is saved with the reminder;
        // the time and the controller are saved ahead of the reminder that holds them.
        reminder.setCompleteDate(reminder.calculateEndDate());
        db().saveEntity(reminder.getRegimeController().getReminderTime(), ReminderTime.class);
        db().saveEntity(reminder.getRegimeController(), RegimeController.class);
        db().saveEntity(reminder, Reminder.class);
        // Passing true also makes events whose time has passed, which assertDays then expects to
        // be Missed; false is how an edit re-saves.
        new ReminderScheduler(reminder).createEvents(includePast);
        return reminder;
    }

    private static List<Event> events(Reminder reminder) {
        // A default Range; the tests rely on it returning the reminder's events both before and
        // after today.
        return db().getEventsForReminder(reminder.getId(), new Range());
    }

    /** The days (from today) that have events; each passed time is Missed and the rest Scheduled. */
    private static void assertDays(List<Event> events, Integer... expected) {
        List<Integer> days = new ArrayList<>();
        for (Event event : events) {
            int d = DateFormatter.INSTANCE.daysBetween(day(0, 0), DateFormatter.INSTANCE.toCalendar(event.getSchedule()));
            if (!days.contains(d)) {
                days.add(d);
            }
            // An event counts as passed against the moment of the check: for example, a 08:00
            // event today must be Missed when the test runs after 08:00.
            assertEquals(event.getSchedule().before(new Date()) ? EventStatus.Missed : EventStatus.Scheduled, event.getStatus());
        }
        assertEquals(Arrays.asList(expected), days);
    }

    // ---------- generation rules (logic/schedule/ReminderScheduler, Reminder.prolong)

    @Test
    public void onceAndEveryDayMakeDatedEventsAndAnEditDoesNotRepeatPassedOnes() {
        // A Once reminder on day 1 makes exactly one event, at 09:00 of that day.
        List<Event> once = events(save(reminder(ReminderRegime.Once, 1, 1, DaysCountType.Days, false, Period.Once), true));
        assertEquals(1, once.size());
        assertEquals(day(1, 9).getTime(), once.get(0).getSchedule());

        // 5 days from two days ago, three times a day (08:00, 14:00, 20:00)
        Reminder daily = save(reminder(ReminderRegime.EveryDay, -2, 5, DaysCountType.Days, false, Period.Thrice), true);
        List<Event> events = events(daily);
        // Five days at three times a day gives 5 × 3 = 15 events; index 14 is the last one, at
        // 20:00 on day +2.
        assertEquals(15, events.size());
        assertDays(events, -2, -1, 0, 1, 2);
        assertEquals(20, DateFormatter.INSTANCE.toCalendar(events.get(14).getSchedule()).get(Calendar.HOUR_OF_DAY));
        // Running the scheduler again without past times leaves the count at 15, so stored events
        // are not duplicated.
        new ReminderScheduler(daily).createEvents(false); // as an edit saves it
        assertEquals(15, events(daily).size());
    }

    @Test
    public void certainDaysAndPeriodPickTheirDays() {
        // Looks for the next Monday strictly after today, so the two weeks start on a Monday and
        // every event is in the future.
        int m = 1;
        while (day(m, 0).get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            m++;
        }
        Reminder certain = reminder(ReminderRegime.CertainDays, m, 2, DaysCountType.Weeks, false, Period.Once);
        certain.getRegimeController().setDaysOfWeek(135); // Mon, Wed, Fri
        // Two weeks from Monday m: Mon, Wed and Fri of the first week (m, m+2, m+4) and of the
        // second (m+7, m+9, m+11).
        assertDays(events(save(certain, true)), m, m + 2, m + 4, m + 7, m + 9, m + 11);

        Reminder period = reminder(ReminderRegime.Period, 1, 10, DaysCountType.Days, false, Period.Twice);
        period.getRegimeController().setDaysPeriod(3);
        List<Event> events = events(save(period, true));
        // Ten days from day 1 every 3 days hits days 1, 4, 7 and 10; four days at twice a day
        // gives 8 events.
        assertEquals(8, events.size());
        assertDays(events, 1, 4, 7, 10);
    }

    @Test
    public void cycleGoesDayByDayAndProlongAddsTheNextSpan() {
        // A Cycle reminder with count 0 and a start in the future gets events only on its start
        // day, and its end date is that day.
        Reminder future = save(reminder(ReminderRegime.Cycle, 2, 0, DaysCountType.Days, true, Period.Twice), true);
        assertDays(events(future), 2);
        assertEquals(day(2, 0).getTime(), future.getCompleteDate());
        Reminder past = save(reminder(ReminderRegime.Cycle, -3, 0, DaysCountType.Days, true, Period.Once), true);
        // Started three days ago, the cycle covers every day up to today (−3..0) and ends today.
        assertDays(events(past), -3, -2, -1, 0);
        assertEquals(day(0, 0).getTime(), past.getCompleteDate());
        // Prolonging the future cycle adds one day: day 2 to day 3.
        future.prolong();
        assertDays(events(future), 2, 3);
        assertEquals(day(3, 0).getTime(), future.getCompleteDate());

        // 3 days that ran out three days ago: the next span (-2..0) reaches today, whose events are made
        Reminder ended = save(reminder(ReminderRegime.EveryDay, -5, 3, DaysCountType.Days, true, Period.Once), true);
        ended.setCompleteDate(day(-3, 0).getTime());
        // Kept so the test can check that prolong raises the count by exactly one.
        int count = ended.getAutoProlongCount();
        ended.prolong();
        assertEquals(day(0, 0).getTime(), ended.getCompleteDate());
        assertEquals(count + 1, ended.getAutoProlongCount());
        // Days −2 and −1 of the new span have passed and get no events; only today is added after
        // the first span's −5..−3.
        assertDays(events(ended), -5, -4, -3, 0);
        // a running one gets one more span after its end
        Reminder running = save(reminder(ReminderRegime.EveryDay, 0, 3, DaysCountType.Days, true, Period.Once), true);
        // Started today for 3 days it ends on day 2; the next span is days 3..5. The end date is
        // read back from the database to show prolong stored it.
        running.prolong();
        assertEquals(day(5, 0).getTime(), db().getEntity(Reminder.class, running.getId()).getCompleteDate());
        assertDays(events(running), 0, 1, 2, 3, 4, 5);
    }

    // ---------- EditReminderActivity

    private static <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so an equality check fails instead of
     * throwing.
     */
    private static String error(Activity a, int id) {
        return String.valueOf(((TextView) view(a, id)).getError());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * With null the editor opens for a new reminder; otherwise the reminder goes in under the
     * entity key, the same extra the sheet's edit button sends.
     */
    private static EditReminderActivity openEditor(Reminder reminder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditReminderActivity.class);
        if (reminder != null) {
            intent.putExtra(IntentKeys.instance.getEntityKey(), reminder);
        }
        // setup() takes the activity through create, start and resume, and idle() lets the form
        // finish building.
        EditReminderActivity a = Robolectric.buildActivity(EditReminderActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Checking the radio button fires the group's listener; idle() lets the form for that regime
     * be built.
     */
    private static void regime(Activity a, int radioId) {
        ((RadioGroup) view(a, R.id.reminder_regime_radio_group)).check(radioId);
        idle();
    }

    /**
     * Reads the latest dialog, so it must be called right after the click that opened the time
     * picker.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(OK).performClick();
        idle();
    }

    /**
     * The activity finishes only on a successful save, so isFinishing tells whether input passed
     * validation.
     */
    private static boolean saveIn(EditReminderActivity a) {
        shadowOf(a).clickMenuItem(R.id.edit_save);
        idle();
        return a.isFinishing();
    }

    @Test
    public void newEveryDayReminderIsSavedWithItsEventsAndAlarm() {
        EditReminderActivity a = openEditor(null);
        // A new reminder opens as EveryDay with a duration of 10.
        assertEquals(R.id.edit_reminder_regime_everyday, ((RadioGroup) view(a, R.id.reminder_regime_radio_group)).getCheckedRadioButtonId());
        assertEquals("10", text(a.getWindow().getDecorView(), R.id.regime_days));
        // Closing the auto-prolong description is remembered in Prefs.
        view(a, R.id.edit_reminder_autoprolong_description_close).performClick();
        assertTrue(Prefs.INSTANCE.isAutoprolongDescriptionClosed(a));
        type(a, R.id.edit_title, "Eye drops");
        type(a, R.id.regime_days, "3");
        type(a, R.id.edit_comment, "left eye");
        assertTrue(saveIn(a));

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Reminder result = (Reminder) shadowOf(a).getResultIntent().getSerializableExtra(IntentKeys.instance.getEntityKey());
        Reminder stored = db().getEntity(Reminder.class, result.getId());
        // Title and comment are stored separately and joined here for one comparison.
        assertEquals("Eye drops left eye", stored.getText() + " " + stored.getComment());
        assertEquals(ReminderRegime.EveryDay, stored.getRegimeController().getRegime());
        // Three days from today end at day 2, 00:00.
        assertEquals(day(2, 0).getTime(), stored.getCompleteDate());
        assertEquals(ReminderStatus.Active, stored.getStatus());
        assertDays(events(stored), 0, 1, 2);
        // Saving also sets an alarm with AlarmManager.
        assertNotNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void eachRegimeShowsItsFormAndOnceTakesTheDateAndTime() {
        EditReminderActivity a = openEditor(null);
        regime(a, R.id.edit_reminder_regime_certaindays);
        // The checkbox ids are numbered from Monday, while the on-screen order follows the locale,
        // so child 0 is Sunday.
        assertEquals("Mon", text(a.getWindow().getDecorView(), R.id.regime_certaindays_1));
        // en-US starts the week on Sunday
        assertEquals("Sun", ((TextView) ((ViewGroup) view(a, R.id.regime_checkboxes_layout)).getChildAt(0)).getText().toString());
        regime(a, R.id.edit_reminder_regime_period);
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.regime_every_days));
        regime(a, R.id.edit_reminder_regime_cycle);
        // Cycle has no duration: the field is missing from the layout, not just hidden.
        assertNull(view(a, R.id.regime_days));
        assertEquals(View.VISIBLE, view(a, R.id.reminder_time_selector).getVisibility());

        regime(a, R.id.edit_reminder_regime_once);
        // Once hides the time selector and auto-prolong and shows the date and time fields
        // instead.
        assertEquals(View.GONE, view(a, R.id.reminder_time_selector).getVisibility());
        assertEquals(View.GONE, view(a, R.id.edit_reminder_autoprolong_layout).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.edit_time_layout).getVisibility());
        view(a, R.id.edit_date).performClick();
        Calendar tomorrow = day(1, 0);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar gives a 0-based month, which is what DatePickerDialog.updateDate takes, so the
        // values pass straight through.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(OK).performClick();
        view(a, R.id.edit_time).performClick();
        pickTime(9, 30);
        type(a, R.id.edit_title, "Vet");
        assertTrue(saveIn(a));

        Reminder stored = db().getRemindersForCurrentProfile().get(0);
        assertEquals(ReminderRegime.Once, stored.getRegimeController().getRegime());
        // A Once reminder is stored without auto-prolong.
        assertFalse(stored.getAutoProlong());
        List<Event> events = events(stored);
        assertEquals(1, events.size());
        // Tomorrow 09:00 plus 30 × 60,000 ms, which is 09:30.
        assertEquals(day(1, 9).getTimeInMillis() + 30 * 60000, events.get(0).getSchedule().getTime());
    }

    @Test
    public void invalidInputShowsItsErrorAndSavesNothing() {
        EditReminderActivity a = openEditor(null);
        Spinner category = view(a, R.id.edit_category);
        // the last entry "add category" opens the category screen and stays a placeholder
        category.setSelection(category.getAdapter().getCount() - 1);
        idle();
        // Choosing the last entry starts EditCategoryActivity.
        assertEquals(EditCategoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The placeholder stays selected, so saving fails and the required error sits on the
        // spinner's selected text view.
        assertFalse(saveIn(a));
        String required = a.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(((TextView) category.getSelectedView().findViewById(android.R.id.text1)).getError()));
        // With a real category chosen, the next missing field is the title.
        category.setSelection(0);
        idle();
        assertFalse(saveIn(a));
        assertEquals(required, error(a, R.id.edit_title));

        type(a, R.id.edit_title, "Pills");
        // a count out of the unit's range (0 here) shows the range hint and blocks saving
        type(a, R.id.regime_days, "0");
        assertFalse(saveIn(a));
        // Days allow 1 to 365.
        assertEquals("From 1 to 365", error(a, R.id.regime_days));
        // the range follows the unit the user picks
        type(a, R.id.regime_days, "100");
        ((Spinner) view(a, R.id.regime_type_spinner)).setSelection(DaysCountType.Weeks.ordinal());
        idle();
        assertEquals("52", text(a.getWindow().getDecorView(), R.id.regime_days));
        type(a, R.id.regime_days, "60");
        // The range error appears as soon as the text changes, without a save attempt.
        assertEquals("From 1 to 52", error(a, R.id.regime_days));

        regime(a, R.id.edit_reminder_regime_period);
        type(a, R.id.regime_days, "3");
        type(a, R.id.regime_every_days, "3");
        // A period of 3 within a duration of 3 days is rejected.
        assertFalse(saveIn(a)); // the period is not shorter than the duration
        assertEquals(a.getString(R.string.error_invalid_value), error(a, R.id.regime_every_days));
        regime(a, R.id.edit_reminder_regime_certaindays);
        type(a, R.id.regime_days, "3");
        assertEquals("From 7 to 365", error(a, R.id.regime_days)); // certain days count at least 7 days
        type(a, R.id.regime_days, "7");
        assertFalse(saveIn(a)); // no weekday ticked
        // None of the failed saves stored a reminder.
        assertTrue(db().getRemindersForCurrentProfile().isEmpty());
    }

    @Test
    public void timeSelectorSnapsTheLastOfEveryNHours() {
        EditReminderActivity a = openEditor(null);
        TimeSelectorView selector = view(a, R.id.reminder_time_selector);
        RecyclerView times = selector.findViewById(R.id.recipe_time_summary);
        // The spinner gets a touch down before the new selection, as a user's pick would.
        selector.getSpinner().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        selector.getSpinner().setSelection(Period.EveryFourHours.getPosition());
        idle();
        assertEquals(4, times.getAdapter().getItemCount()); // 08, 12, 16, 20
        // Tapping the last time (20:00) opens a time picker; 17:00 lies off the 4-hour steps from
        // 08:00, and the list ends up as 08, 12 and 16.
        times.findViewHolderForAdapterPosition(3).itemView.performClick();
        pickTime(17, 0);
        assertEquals(3, times.getAdapter().getItemCount()); // the last is snapped to 16:00
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.regime_time_adjusted)));

        type(a, R.id.edit_title, "Feed");
        type(a, R.id.regime_days, "1");
        assertTrue(saveIn(a));
        List<Event> events = events(db().getRemindersForCurrentProfile().get(0));
        // One day at those three times gives 3 events, the last at 16:00.
        assertEquals(3, events.size());
        assertEquals(16, DateFormatter.INSTANCE.toCalendar(events.get(2).getSchedule()).get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text; a view that is
     * not a group skips the loop, and the search goes on after a match.
     */
    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void editingShowsTheStoredReminderAndArchiveFinishesIt() {
        // Every 3 days over 10 days from today: days 0, 3, 6 and 9.
        Reminder period = reminder(ReminderRegime.Period, 0, 10, DaysCountType.Days, true, Period.Once);
        period.getRegimeController().setDaysPeriod(3);
        EditReminderActivity a = openEditor(save(period, true));
        assertEquals(R.id.edit_reminder_regime_period, ((RadioGroup) view(a, R.id.reminder_regime_radio_group)).getCheckedRadioButtonId());
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.regime_every_days));
        assertEquals(period.getText(), text(a.getWindow().getDecorView(), R.id.edit_title));
        type(a, R.id.edit_title, "Drops twice");
        assertTrue(saveIn(a));
        Reminder stored = db().getEntity(Reminder.class, period.getId());
        assertEquals("Drops twice", stored.getText());
        // Saving an edit updates the same reminder rather than adding a second one, and its days
        // stay the same.
        assertEquals(1, db().getRemindersForCurrentProfile().size());
        assertDays(events(stored), 0, 3, 6, 9);

        a = openEditor(stored);
        // Building the menu into a RoboMenu lets the test read item visibility for a stored
        // reminder.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.edit_delete).isVisible());
        assertNotNull(menu.findItem(R.id.edit_archive));
        // Archiving asks for confirmation; the positive button marks the reminder Completed and
        // closes the editor.
        shadowOf(a).clickMenuItem(R.id.edit_archive);
        ShadowAlertDialog.getLatestAlertDialog().getButton(OK).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(ReminderStatus.Completed, db().getEntity(Reminder.class, period.getId()).getStatus());
    }

    // ---------- Reminders tab, sheet, finish, delete, a reminder's events

    private static MainActivity openRemindersTab() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), new BillingServiceStandIn().onBind(bind));
        // Marked before the activity is built, so the tutorial is treated as already shown.
        Prefs.INSTANCE.setTutorialShown(app);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((BottomNavigationView) view(a, R.id.navigation)).setSelectedItemId(R.id.navigation_reminders);
        idle();
        return a;
    }

    private static RecyclerView list(MainActivity a) {
        // The Reminders fragment is found by its class name used as its tag.
        return a.getSupportFragmentManager().findFragmentByTag(RemindersFragment.class.getName()).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scans only the list's attached child views, so a row outside the laid-out area is not found;
     * the tests use a 2000dp-high screen for that reason. Null means no such row.
     */
    private static View row(MainActivity a, String title) {
        for (int i = 0; i < list(a).getChildCount(); i++) {
            if (title.equals(text(list(a).getChildAt(i), R.id.reminder_title))) {
                return list(a).getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row and returns the reminder sheet. */
    private static View sheet(MainActivity a, String title) {
        // Throws if the row is missing; the sheet is the DialogFragment under the fragment-dialog
        // key, and its decor view is the root for finding sheet buttons.
        row(a, title).performClick();
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(IntentKeys.instance.getFragmentDialogKey())).getDialog().getWindow().getDecorView();
    }

    /**
     * Presses the positive button of the latest alert and returns its message, so a test can check
     * the warning after acting on it.
     */
    private static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(OK).performClick();
        idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void remindersTabListsTheCurrentProfilesRemindersAndFollowsTheSwitcher() {
        Reminder daily = reminder(ReminderRegime.EveryDay, 1, 3, DaysCountType.Days, true, Period.Once);
        daily.setComment("after food");
        save(daily, true);
        // A finished Once reminder on the same profile, listed second as Completed.
        db().finishReminder(save(reminder(ReminderRegime.Once, 1, 1, DaysCountType.Days, false, Period.Once), true));
        Profile rex = new Profile("Rex", null);
        db().saveEntity(rex, Profile.class);
        // Belongs to another profile, so it stays off the list until the switch below.
        Reminder other = reminder(ReminderRegime.EveryDay, 2, 2, DaysCountType.Days, false, Period.Once);
        other.setProfile(rex);
        save(other, true);

        MainActivity a = openRemindersTab();
        // Two rows: the other profile's reminder is not listed.
        assertEquals(2, list(a).getChildCount());
        View first = list(a).getChildAt(0); // active ones first
        // Days 1 to 3 once a day, all in the future, leave 3 events.
        assertEquals(daily.getText() + "|" + daily.getCategory().getName() + "|From " + DateFormatter.INSTANCE.formatDate(a, day(1, 0).getTime())
                        + " to " + DateFormatter.INSTANCE.formatDate(a, day(3, 0).getTime()) + "|Once a day|Events left: 3|Notes: after food|Active|(Auto-prolonged: 0)",
                text(first, R.id.reminder_title) + "|" + text(first, R.id.reminder_category) + "|" + text(first, R.id.reminder_start_date) + "|"
                        + text(first, R.id.reminder_period) + "|" + text(first, R.id.reminder_left) + "|" + text(first, R.id.reminder_comment) + "|"
                        + text(first, R.id.reminder_status) + "|" + text(first, R.id.reminder_autoprolong));
        View second = list(a).getChildAt(1);
        // A Once reminder shows its date and time instead of a range.
        assertEquals(DateFormatter.INSTANCE.formatDate(a, day(1, 0).getTime()) + " at " + DateFormatter.INSTANCE.formatTime(a, day(1, 9).getTime()),
                text(second, R.id.reminder_start_date));
        assertEquals("\u25CF  Completed", text(second, R.id.reminder_status));
        // With no comment the notes line is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.reminder_comment).getVisibility());

        // The current profile is set in Prefs first and the fragment is told directly, as the
        // profile switcher would.
        Prefs.INSTANCE.setCurrentProfile(a, rex.getId());
        ((RemindersFragment) a.getSupportFragmentManager().findFragmentByTag(RemindersFragment.class.getName())).onProfileSelected(rex);
        idle();
        assertEquals(1, list(a).getChildCount());
        assertNotNull(row(a, other.getText()));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void sheetShowsEventsEditsFinishesAndDeletes() throws Exception {
        // 20 days twice a day from yesterday: 40 events
        Reminder daily = save(reminder(ReminderRegime.EveryDay, -1, 20, DaysCountType.Days, false, Period.Twice), true);
        Reminder once = save(reminder(ReminderRegime.Once, 1, 1, DaysCountType.Days, false, Period.Once), true);
        MainActivity a = openRemindersTab();

        // show events: ReminderDetailsFragment pages the reminder's events, 30 at a time
        sheet(a, daily.getText()).findViewById(R.id.bottom_sheet_reminder_show_events).performClick();
        idle();
        ReminderDetailsFragment shown = (ReminderDetailsFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        HistoryAdapter history = (HistoryAdapter) ((RecyclerView) shown.getView().findViewById(R.id.recycler_view)).getAdapter();
        // The first page holds 30 events and is not the last; the next page brings the rest, 40 in
        // all.
        assertEquals(30, loaded(history));
        assertFalse(history.isLastPage());
        history.loadNextPage();
        assertEquals(40, loaded(history));
        // Back returns from the details screen to the list.
        a.onBackPressed();
        idle();

        sheet(a, daily.getText()).findViewById(R.id.bottom_sheet_reminder_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditReminderActivity.class.getName(), edit.getComponent().getClassName());
        // The edit button starts the editor with this reminder under the entity key.
        assertEquals(daily.getId(), ((Reminder) edit.getSerializableExtra(IntentKeys.instance.getEntityKey())).getId());

        // finish warns with the count of events left, then keeps only the passed ones
        long left = db().countEventsForReminder(daily.getId());
        sheet(a, daily.getText()).findViewById(R.id.bottom_sheet_reminder_finish).performClick();
        idle();
        assertTrue(confirm().endsWith("Events left: " + left));
        assertEquals(ReminderStatus.Completed, db().getEntity(Reminder.class, daily.getId()).getStatus());
        assertEquals(0, db().countEventsForReminder(daily.getId()));
        assertEquals(40 - left, events(daily).size());
        assertEquals("\u25CF  Completed", text(row(a, daily.getText()), R.id.reminder_status));
        // A completed reminder's sheet hides the finish button.
        assertEquals(View.GONE, sheet(a, daily.getText()).findViewById(R.id.bottom_sheet_reminder_finish).getVisibility());

        // delete removes the reminder with its events and its row
        sheet(a, once.getText()).findViewById(R.id.bottom_sheet_reminder_delete).performClick();
        idle();
        // Delete warns with the fixed delete text.
        assertEquals(a.getString(R.string.delete_reminder_warning), confirm());
        assertFalse(db().entityExists(once.getId(), Reminder.class));
        assertTrue(events(once).isEmpty());
        assertNull(row(a, once.getText()));
        // only pending events go with their reminder: the missed ones stay
        sheet(a, daily.getText()).findViewById(R.id.bottom_sheet_reminder_delete).performClick();
        idle();
        confirm();
        // The reminder's passed events are still stored after it is deleted.
        assertEquals(40 - left, events(daily).size());
    }

    private static int loaded(HistoryAdapter adapter) {
        // Polls until the adapter stops loading, then idles so the result reaches the adapter, and
        // sums the events of every section to get the total loaded so far.
        Waits.until("the reminder's events", () -> !adapter.getLoading());
        idle();
        int count = 0;
        for (HistoryAdapter.Section section : adapter.getSections().values()) {
            count += section.getEvents().size();
        }
        return count;
    }
}
