/*
 * Tests event editing and the History tab of MainActivity: create, edit and delete in
 * EditEventActivity, the event bottom sheet with its actions, paging of the sectioned list, and
 * the filter panel. Events are written straight to the database with store(), then the History tab
 * is opened. After every action waitLoaded() polls until the adapter's background load and the
 * filter panel's inflation are done. It then lays the list out at 1080x1920 so view holders exist.
 * shown(), dayOf() and row() read the adapter's sections map and skip hidden sections.
 * HistoryAdapter's filter is static, so setUp resets it.
 */
package com.meldaro.diaries.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldaro.diaries.R;
import com.meldaro.diaries.StartApp;
import com.meldaro.diaries.Waits;
import com.meldaro.diaries.components.adapters.CategoriesAdapter;
import com.meldaro.diaries.components.adapters.HistoryAdapter;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity;
import com.meldaro.diaries.ui.activities.edit.EditEventActivity;
import com.meldaro.diaries.ui.fragments.HistoryFragment;
import com.meldaro.diaries.ui.views.NDSpinner;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

/** Events: the edit screen, the event sheet, complete/defer/delete in the History tab, and its filter. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The extra under which activities receive and return entities.
     */
    private final String entityKey = IntentKeys.instance.getEntityKey();
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        Prefs.INSTANCE.setTutorialShown(app);
        StartApp.bindBillingStandIn(app);
        HistoryAdapter.Companion.getFilter().reset(); // static: it outlives the previous test's database
    }

    private static DatabaseHelper db() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Start of today, minus the given days, at the given hour. A negative day count lies ahead, so
     * daysAgo(-1, 10) is tomorrow at 10:00.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = DateFormatter.INSTANCE.startOfDay(Calendar.getInstance());
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    private static Event store(String text, Date when, EventStatus status, Category category, Profile profile) {
        // The completed date equals the schedule only for Completed events and is null otherwise.
        // saveEntity assigns the id.
        Event e = new Event(category, null, profile, status, text, when, status == EventStatus.Completed ? when : null, true, null);
        db().saveEntity(e, Event.class);
        return e;
    }

    private static Event store(String text, Date when, EventStatus status) {
        // Uses the first stored category and profile.
        return store(text, when, status, db().getCategories().get(0), db().getFirstProfile());
    }

    private static Event read(Event e) {
        return db().getEntity(Event.class, e.getId());
    }

    /**
     * Returns the trigger time of the earliest scheduled alarm, or -1 when none is set.
     */
    private long nextAlarm() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        return shadowOf(alarms).peekNextScheduledAlarm() == null ? -1 : shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
    }

    private void openHistory() throws Exception {
        // Builds a new MainActivity on every call, then switches the bottom navigation to History.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_history);
        idle();
        // The list is taken from the fragment that History placed in the container.
        list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
        waitLoaded();
    }

    private HistoryAdapter adapter() {
        return (HistoryAdapter) list.getAdapter();
    }

    /** The list loads on a background task; the filter panel inflates on a background thread. */
    private void waitLoaded() throws Exception {
        // Waits runs the looper between checks, so the background load and the inflation can both
        // finish.
        Waits.until("the list and the filter panel", () -> !adapter().getLoading() && view(R.id.filter_layout) != null);
        // Without this layout, no view holders are bound and row lookups find nothing.
        layout(list);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private View view(int id) {
        // Searches the whole window, so views outside the fragment, such as the filter panel and
        // the snackbar, are found too.
        return main.getWindow().getDecorView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of the listed events, in list order. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        // Sections are iterated in the map's order. A hidden section contributes no events.
        for (Section s : adapter().getSectionsMap().values()) {
            for (Event e : s.isVisible() ? ((HistoryAdapter.Section) s).getEvents() : new ArrayList<Event>()) {
                texts.add(e.getText());
            }
        }
        return texts;
    }

    /** The day key of the section listing the event, null when it is not listed. */
    private String dayOf(String text) {
        // Returns the key of the first visible section listing an event with that text.
        for (Map.Entry<String, Section> entry : adapter().getSectionsMap().entrySet()) {
            for (Event e : ((HistoryAdapter.Section) entry.getValue()).getEvents()) {
                if (entry.getValue().isVisible() && text.equals(e.getText())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private View row(String text) {
        // Ends at the last matching visible row. When no row matches, it stays -1, no holder is
        // found and the call throws.
        int position = -1;
        for (Section s : adapter().getSectionsMap().values()) {
            List<Event> events = ((HistoryAdapter.Section) s).getEvents();
            for (int i = 0; i < events.size(); i++) {
                // getPositionInAdapter counts section headers, so this is the list position, not
                // the event index.
                position = s.isVisible() && text.equals(events.get(i).getText()) ? adapter().getPositionInAdapter(s, i) : position;
            }
        }
        // Scrolling and then laying out binds the row before its holder is read.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and returns the event sheet. */
    private View openSheet(String text) {
        row(text).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(IntentKeys.instance.getFragmentDialogKey());
        // getRootView of a view inside the dialog returns the sheet's whole window content.
        return sheet.getDialog().findViewById(R.id.bottom_sheet_event_title).getRootView();
    }

    /** Taps an action of the event's sheet. */
    private void sheetAction(String text, int id) throws Exception {
        // Every sheet action reloads the list, so the test waits for the load to finish.
        openSheet(text).findViewById(id).performClick();
        waitLoaded();
    }

    /** Defer or change time from the sheet, picking the date and time in its dialog. */
    @SuppressWarnings("deprecation")
    private void deferTo(String text, Date date) throws Exception {
        sheetAction(text, R.id.bottom_sheet_event_defer);
        // The picker dialog is a DialogFragment tagged "dialog_time" that holds both a date picker
        // and a time picker.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_time")).getDialog();
        Calendar c = DateFormatter.INSTANCE.toCalendar(date);
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(c.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search. The loop stops once the view itself matches. Returns the first match
        // in child order, or null.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** Job 1: a new event, with its validation, the "add category" item and the pickers. */
    @Test
    public void recordEventValidatesAddsCategoryPicksTimeAndSaves() throws Exception {
        // A 24-hour system setting, which the time dialog must follow.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // A scheduled event for tomorrow. It counts toward countEvents and is the target of the
        // alarm set by the save.
        Event upcoming = store("Upcoming pill", daysAgo(-1, 10), EventStatus.Scheduled);
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        NDSpinner category = activity.findViewById(R.id.edit_category);

        // "add category" opens the category screen; with nothing picked before, it stays chosen
        category.setSelection(category.getCount() - 1);
        idle();
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(EditCategoryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Saving while "add category" is still selected shows an error on the category and stores
        // nothing, so the count stays 1.
        shadow.clickMenuItem(R.id.edit_save);
        TextView categoryText = category.getSelectedView().findViewById(android.R.id.text1);
        assertEquals(app.getString(R.string.error_field_required), categoryText.getError());
        assertEquals(1, db().countEvents());

        Category grooming = new Category();
        grooming.setName("Grooming");
        db().saveEntity(grooming, Category.class);
        // A category returned in the result becomes the spinner's selection.
        shadow.receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra(entityKey, grooming));
        idle();
        assertEquals(grooming.getId(), category.getSelectedItemId());

        EditText title = activity.findViewById(R.id.edit_title);
        // With a category chosen, an empty title is the next field to fail.
        shadow.clickMenuItem(R.id.edit_save);
        assertEquals(app.getString(R.string.error_field_required), title.getError());
        assertEquals(1, db().countEvents());

        activity.findViewById(R.id.edit_time).performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(timeDialog).getIs24HourView());
        timeDialog.updateTime(9, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.edit_date).performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A past date, so the event is saved as done and not scheduled.
        dateDialog.updateDate(2024, Calendar.JANUARY, 15);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        title.setText("Brushed");
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("all good");
        // store() sets no alarm, so none exists before the save.
        assertEquals(-1, nextAlarm());
        shadow.clickMenuItem(R.id.edit_save);
        idle();

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        Event stored = read((Event) shadow.getResultIntent().getSerializableExtra(entityKey));
        // The expected moment starts from DateFormatter.normalize, the same helper the stored
        // value is compared against, and set() fixes the date, hour and minute.
        Calendar at = DateFormatter.INSTANCE.normalize(Calendar.getInstance());
        at.set(2024, Calendar.JANUARY, 15, 9, 30);
        // Comparing the fields as one list shows every difference in a single failure. A past
        // event is saved Completed at the picked time, in the current profile.
        assertEquals(Arrays.asList("Brushed", "all good", EventStatus.Completed, at.getTime(), at.getTime(), grooming.getId(), Prefs.INSTANCE.getCurrentProfile(app)),
                Arrays.asList(stored.getText(), stored.getComment(), stored.getStatus(), stored.getSchedule(), stored.getCompleted(), stored.getCategory().getId(), stored.getProfile().getId()));
        // The save re-arms alarms, which now point at the event stored for tomorrow.
        assertEquals(upcoming.getSchedule().getTime(), nextAlarm()); // alarms rescheduled
    }

    /** Job 1: an existing event is shown for editing; delete asks first. */
    @Test
    public void editShowsTheEventAndDeleteAsksFirst() throws Exception {
        Event walk = store("Walk", daysAgo(2, 8), EventStatus.Completed);
        Intent intent = new Intent(app, EditEventActivity.class).putExtra(entityKey, walk);
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        idle();
        assertEquals("Walk", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
        assertEquals(walk.getCategory().getId(), ((NDSpinner) activity.findViewById(R.id.edit_category)).getSelectedItemId());
        // The date field of a completed event shows its completed date.
        assertEquals(DateFormatter.INSTANCE.formatDate(activity, walk.getCompleted()), text(activity.getWindow().getDecorView(), R.id.edit_date));

        // Delete only opens a confirmation, so the event is still stored at this point.
        shadowOf(activity).clickMenuItem(R.id.edit_delete);
        assertNotNull(read(walk));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read(walk));
        assertTrue(activity.isFinishing());
    }

    /** Job 2: the sheet of a pending and of a completed event; Edit opens the edit screen. */
    @Test
    public void sheetShowsTheEventAndItsActionsFollowTheState() throws Exception {
        Event feed = store("Feed", daysAgo(1, 9), EventStatus.Missed);
        Event bath = store("Bath", daysAgo(2, 9), EventStatus.Completed);
        openHistory();

        View sheet = openSheet("Feed");
        assertEquals("Feed", text(sheet, R.id.bottom_sheet_event_title));
        assertEquals(feed.getCategory().getName(), text(sheet, R.id.bottom_sheet_event_category));
        assertEquals(DateFormatter.INSTANCE.formatDateTime(app, feed.getSchedule()), text(sheet, R.id.bottom_sheet_event_time));
        // Edit is hidden for a pending event, and its actions are complete and defer.
        assertEquals(View.GONE, sheet.findViewById(R.id.bottom_sheet_event_edit).getVisibility());
        assertEquals(app.getString(R.string.event_action_complete), text(sheet, R.id.bottom_sheet_event_complete_text));
        assertEquals(app.getString(R.string.event_action_defer), text(sheet, R.id.bottom_sheet_event_defer_text));

        sheet = openSheet("Bath");
        String time = DateFormatter.INSTANCE.formatDateTime(app, bath.getSchedule());
        // A completed event shows "schedule | completed". Both are the same time here because
        // store() uses one time for both.
        assertEquals(time + " | " + time, text(sheet, R.id.bottom_sheet_event_time));
        // For a done event, the two actions become return to reminder and change time.
        assertEquals(app.getString(R.string.event_action_return_reminder), text(sheet, R.id.bottom_sheet_event_complete_text));
        assertEquals(app.getString(R.string.event_action_change_time), text(sheet, R.id.bottom_sheet_event_defer_text));
        sheet.findViewById(R.id.bottom_sheet_event_edit).performClick();
        idle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(bath.getId(), ((Event) edit.getSerializableExtra(entityKey)).getId());
    }

    /** Job 3: complete from the checkbox, un-complete from the sheet; hidden by the filter, it leaves. */
    @Test
    public void completeFromCheckboxAndUncompleteFromSheetMoveTheEvent() throws Exception {
        Event feed = store("Feed", daysAgo(1, 9), EventStatus.Missed);
        store("Bath", daysAgo(1, 7), EventStatus.Completed);
        openHistory();
        // Key of the day section for yesterday, where the Missed event is listed.
        String yesterday = DateFormatter.INSTANCE.getDateKey(feed.getSchedule());
        assertEquals(yesterday, dayOf("Feed"));

        row("Feed").findViewById(R.id.event_checkbox).performClick();
        waitLoaded();
        assertEquals(EventStatus.Completed, read(feed).getStatus());
        // Completing sets the completed time to now, so the event moves to today's section.
        assertEquals(DateFormatter.INSTANCE.getDateKey(new Date()), dayOf("Feed"));

        // The same action on a completed event undoes it: the status goes back to Missed, the
        // completed time is cleared, and the event returns to its scheduled day.
        sheetAction("Feed", R.id.bottom_sheet_event_complete);
        assertEquals(EventStatus.Missed, read(feed).getStatus());
        assertNull(read(feed).getCompleted());
        assertEquals(yesterday, dayOf("Feed"));

        view(R.id.filter_button_events).performClick(); // completed events filtered out
        waitLoaded();
        assertEquals(Arrays.asList("Feed"), shown());
        // Completing an event while completed events are filtered out removes it from the list.
        row("Feed").findViewById(R.id.event_checkbox).performClick();
        waitLoaded();
        assertEquals(EventStatus.Completed, read(feed).getStatus());
        assertTrue(shown().isEmpty());
    }

    /** Job 4: change time re-completes at the picked time; defer moves a pending event and its alarm. */
    @Test
    public void deferMovesThePendingEventAndChangeTimeRecompletesTheDoneOne() throws Exception {
        Event feed = store("Feed", daysAgo(1, 9), EventStatus.Missed);
        Event bath = store("Bath", daysAgo(2, 9), EventStatus.Completed);
        openHistory();

        deferTo("Bath", daysAgo(3, 18)); // a day with no section yet
        assertEquals(EventStatus.Completed, read(bath).getStatus());
        // Change time keeps the Completed status and moves only the completed time.
        assertEquals(daysAgo(3, 18), read(bath).getCompleted());
        assertEquals(DateFormatter.INSTANCE.getDateKey(daysAgo(3, 18)), dayOf("Bath"));

        deferTo("Feed", daysAgo(-1, 10)); // tomorrow: after the list's end (today)
        assertEquals(EventStatus.Deferred, read(feed).getStatus());
        assertEquals(daysAgo(-1, 10), read(feed).getSchedule());
        // Tomorrow is past the list's end date, so the event is not listed.
        assertNull(dayOf("Feed"));
        // The alarm is re-armed at the deferred time.
        assertEquals(daysAgo(-1, 10).getTime(), nextAlarm());
    }

    /** Job 5: the row goes at once; Undo puts it back; without Undo the event is deleted. */
    @Test
    public void deleteRemovesTheRowAtOnceUndoPutsItBackAndTimeoutDeletes() throws Exception {
        // Clearing the end date lets an event scheduled for tomorrow be listed.
        HistoryAdapter.Companion.getFilter().setEndDate(null);
        Event vet = store("Vet", daysAgo(-1, 10), EventStatus.Scheduled);
        openHistory();
        // store() sets no alarm, so this one was set when the main screen opened.
        assertEquals(vet.getSchedule().getTime(), nextAlarm());

        sheetAction("Vet", R.id.bottom_sheet_event_delete);
        assertTrue(shown().isEmpty());
        assertEquals(app.getString(R.string.main_list_action_deleted), text(main.getWindow().getDecorView(), R.id.snackbar_text));
        // Undo, then five seconds of looper time, must leave both the row and the stored event in
        // place.
        view(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Vet"), shown());
        assertNotNull(read(vet));

        sheetAction("Vet", R.id.bottom_sheet_event_delete);
        assertTrue(shown().isEmpty());
        assertNotNull(read(vet));
        // Without Undo, the delete happens once ten seconds have passed, and the event's alarm is
        // cancelled with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(read(vet));
        assertEquals(-1, nextAlarm());
    }

    /** A reload while a load runs (two filter changes in a row): the cancelled load adds nothing. */
    @Test
    public void aReloadDuringALoadListsEachEventOnce() {
        store("A", daysAgo(1, 9), EventStatus.Completed);
        store("B", daysAgo(2, 9), EventStatus.Completed);
        // Reset after storing, so the filter has no state left from earlier tests.
        HistoryAdapter.Companion.getFilter().reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // so the second load runs inside the first
        try {
            // The first loadEvents starts a second load before returning, and that load runs
            // inline in the middle of the first.
            HistoryAdapter adapter = new HistoryAdapter(app) {
                private boolean reloaded;

                @Override
                protected List<Event> loadEvents() {
                    List<Event> events = super.loadEvents();
                    if (!reloaded) {
                        reloaded = true;
                        reload();
                        Thread.interrupted(); // cancel(true) interrupted this thread, which runs the first load
                    }
                    return events;
                }
            };
            adapter.reload();
            idle();
            List<String> listed = new ArrayList<>();
            for (Section section : adapter.getSectionsMap().values()) {
                for (Event e : ((HistoryAdapter.Section) section).getEvents()) {
                    listed.add(e.getText());
                }
            }
            // Each event is listed once, newest day first.
            assertEquals(Arrays.asList("A", "B"), listed);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Job 6: sections by day with a header, 30 events a page, the next page on scrolling down. */
    @Test
    public void historyGroupsByDayAndLoadsTheNextPageOnScroll() throws Exception {
        // Seven days of five events each: 35 in all.
        for (int day = 1; day <= 7; day++) {
            for (int hour = 8; hour < 13; hour++) {
                store("E" + day + "-" + hour, daysAgo(day, hour), EventStatus.Completed);
            }
        }
        openHistory();
        // A page holds 30 events, so days 1 to 6 fill the first page, newest first. E1-12 is
        // yesterday at 12:00.
        assertEquals(30, shown().size());
        assertEquals("E1-12", shown().get(0));
        List<Section> sections = new ArrayList<>(adapter().getSectionsMap().values());
        assertEquals(6, sections.size());
        // The last section of an incomplete list carries a footer.
        assertTrue(sections.get(5).hasFooter());
        list.scrollToPosition(0);
        layout(list);
        // Position 0 is the header of yesterday's section, titled through
        // DateFormatter.formatTitle.
        assertEquals(DateFormatter.INSTANCE.formatTitle(app, daysAgo(1, 0)), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.item_main_header));

        // Scrolling to the last item starts the load of the next page.
        list.scrollToPosition(adapter().getItemCount() - 1);
        layout(list);
        waitLoaded();
        assertEquals(35, shown().size());
        // The second page adds the five events of day 7, ending with the oldest, E7-8, and no
        // footer is left.
        assertEquals("E7-8", shown().get(34));
        assertFalse(new ArrayList<>(adapter().getSectionsMap().values()).get(6).hasFooter());
        assertTrue(adapter().isLastPage());
    }

    /** Job 7 and the filter's rules: profiles, a category with its children, completed/pending, dates. */
    @Test
    public void filterPanelNarrowsTheListByProfileCategoryStateAndDates() throws Exception {
        Profile first = db().getFirstProfile();
        Profile rex = new Profile();
        rex.setName("Rex");
        db().saveEntity(rex, Profile.class);
        Category child = null;
        Category other = null;
        for (Category c : db().getCategories()) {
            // Ends with the last category that has a parent.
            child = c.getParent() != null ? c : child;
        }
        Category parent = child.getParent();
        for (Category c : db().getCategories()) {
            // Ends with the last category that is neither the parent nor one of its children.
            other = c.getId() != parent.getId() && (c.getParent() == null || c.getParent().getId() != parent.getId()) ? c : other;
        }
        store("A", daysAgo(1, 9), EventStatus.Completed, parent, first);
        store("B", daysAgo(2, 9), EventStatus.Completed, child, first);
        // Only C belongs to Rex.
        store("C", daysAgo(1, 8), EventStatus.Missed, other, rex);
        store("D", daysAgo(10, 9), EventStatus.Completed, other, first);
        HistoryAdapter.Companion.getFilter().reset(); // as at a start with both profiles
        openHistory();
        // Newest day first, and within a day the later hour first. D, ten days back, is still
        // listed under the reset filter.
        assertEquals(Arrays.asList("A", "C", "B", "D"), shown());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.filter_button).getActionView().performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.filter_layout).getVisibility());
        RecyclerView profiles = (RecyclerView) view(R.id.filter_profiles);
        assertEquals(View.VISIBLE, profiles.getVisibility());
        layout(profiles);
        // Position 1 is the second profile, Rex. Tapping it removes C.
        profiles.findViewHolderForAdapterPosition(1).itemView.performClick(); // Rex off
        waitLoaded();
        assertEquals(Arrays.asList("A", "B", "D"), shown());
        // The reset item appears once the filter differs from its default.
        assertTrue(toolbar.getMenu().findItem(R.id.filter_reset).isVisible());

        NDSpinner category = (NDSpinner) view(R.id.edit_category);
        // The spinner's first item is the "all" entry.
        assertEquals("- " + app.getString(R.string.main_list_filter_all) + " -",
                ((CategoriesAdapter.CategorySection) category.getAdapter().getItem(0)).getCategory().getName());
        // The parent is selected by its item id, wherever it sits in the list.
        for (int i = 0; i < category.getCount(); i++) {
            if (category.getAdapter().getItemId(i) == parent.getId()) {
                category.setSelection(i);
            }
        }
        waitLoaded();
        // Choosing the parent also keeps B, which belongs to its child category.
        assertEquals(Arrays.asList("A", "B"), shown());

        view(R.id.filter_button_events).performClick(); // completed off: nothing left
        waitLoaded();
        assertTrue(shown().isEmpty());
        View fragmentView = (View) list.getParent();
        // An empty result shows the empty view with the filter message.
        assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.filter_list_empty), text(fragmentView, R.id.empty_view_text));

        shadowOf(main).clickMenuItem(R.id.filter_reset);
        waitLoaded();
        // Reset restores the full list of four events.
        assertEquals(Arrays.asList("A", "C", "B", "D"), shown());
        view(R.id.filter_button_reminders).performClick(); // pending off
        waitLoaded();
        assertEquals(Arrays.asList("A", "B", "D"), shown());

        // F is tomorrow, so the default end of today keeps it out of the list.
        store("F", daysAgo(-1, 10), EventStatus.Completed, other, first);
        view(R.id.filter_date_from).performClick();
        // A start three days back drops D, which is ten days old.
        Calendar from = DateFormatter.INSTANCE.toCalendar(daysAgo(3, 0));
        DatePickerDialog fromDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fromDialog.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        fromDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        assertEquals(Arrays.asList("A", "B"), shown());
        assertEquals(DateFormatter.INSTANCE.formatDate(app, from.getTime()), text(view(R.id.filter_layout), R.id.filter_date_from));
        view(R.id.filter_date_to).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Clear
        waitLoaded();
        // With no end date, tomorrow's F is listed first.
        assertEquals(Arrays.asList("F", "A", "B"), shown());
        assertEquals(app.getString(R.string.main_list_filter_not_set), text(view(R.id.filter_layout), R.id.filter_date_to));

        main.onBackPressed(); // closes the panel
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
        // With the panel closed, the second back press leaves History.
        main.onBackPressed();
        idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
    }
}
