/*
 * These Robolectric tests drive MainActivity and TutorialActivity on a paused main looper, so
 * every tap, tab switch or intent is followed by idle() before the test reads the result. Rows are
 * written straight through the DatabaseManager helper and read back through the same helper. Prefs
 * holds the current profile and the tutorial flag, and the tests assert against both. startMain()
 * stores the activity controller in a field, and later newIntent() or pause/resume calls in a test
 * need that field. The helper methods then look up views, fragments, adapter sections and app-bar
 * state by resource id.
 */
package com.meldaro.diaries.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.meldaro.diaries.R;
import com.meldaro.diaries.StartApp;
import com.meldaro.diaries.Waits;
import com.meldaro.diaries.components.adapters.HistoryAdapter;
import com.meldaro.diaries.components.other.AlphaForegroundColorSpan;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.*;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.TutorialActivity;
import com.meldaro.diaries.ui.activities.edit.EditEventActivity;
import com.meldaro.diaries.ui.activities.edit.EditReminderActivity;
import com.meldaro.diaries.ui.behavior.AvatarPickerDialog;
import com.meldaro.diaries.ui.fragment.info.SettingsFragment;
import com.meldaro.diaries.ui.fragments.*;
import com.meldaro.diaries.ui.purchase.PurchaseFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;
import com.meldaro.diaries.util.filter.EventFilter;
import com.meldaro.util.ActivityLauncher;
import com.meldaro.util.extras.Argument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** Issue 3: tutorial, home list, bottom navigation, add menu, profile switcher, intents, resume. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context from Robolectric. The tests use it for Prefs, system services,
     * strings and the files directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final IntentKeys keys = IntentKeys.instance;
    /**
     * This field is null until startMain() runs. Tests that send new intents or pause and resume
     * the activity go through the controller stored by the latest startMain() call.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Every read and write in these tests goes through this one helper, so rows saved before
     * startMain() are visible to the activity.
     */
    private static DatabaseHelper db() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    /**
     * Moves the paused main looper clock forward by the given time and runs each task that falls
     * due. Work posted with a longer delay stays queued, so the waits passed here must cover
     * whatever a step schedules.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The tutorial flag is set first: without it MainActivity starts TutorialActivity and finishes
     * itself, as the first test shows. setup() runs create, start, resume and visible, and the 500
     * ms idle then lets posted loading finish.
     */
    private MainActivity startMain(Intent intent) {
        Prefs.INSTANCE.setTutorialShown(app);
        StartApp.bindBillingStandIn(app);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(500);
        return controller.get();
    }

    private MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    /**
     * findViewById returns null for an id missing from the current layout, so a wrong id fails
     * here with a NullPointerException instead of a silent no-op.
     */
    private static void click(Activity activity, int id, long wait) {
        activity.findViewById(id).performClick();
        idle(wait);
    }

    /**
     * Returns whichever fragment occupies R.id.container at the moment, or null if none has been
     * committed.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int selectedTab(MainActivity activity) {
        return ((BottomNavigationViewEx) activity.findViewById(R.id.navigation)).getSelectedItemId();
    }

    /** Taps a bottom navigation item. */
    private static void selectTab(MainActivity activity, int id) {
        ((BottomNavigationViewEx) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
        // The wait lets the fragment transaction started by the selection commit before callers
        // inspect the container.
        idle(1000);
    }

    /**
     * The open state of the add menu is read from its background overlay, since that overlay is
     * visible only while the menu shows.
     */
    private static boolean addMenuOpen(MainActivity activity) {
        return activity.findViewById(R.id.add_menu_background).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the offset of the AppBarLayout behavior. A value of 0 means fully expanded, and a
     * negative value is the number of pixels scrolled out of view. The casts fail if the app bar
     * has another behavior or parent layout.
     */
    private static int appBarOffset(MainActivity activity) {
        View appBar = activity.findViewById(R.id.app_bar);
        return ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior()).getTopAndBottomOffset();
    }

    /**
     * Only the first AlphaForegroundColorSpan on the title is read. A title that is not Spanned,
     * or that has no such span, throws instead of returning a value.
     */
    private static float titleAlpha(MainActivity activity) {
        Spanned title = (Spanned) activity.getSupportActionBar().getTitle();
        return title.getSpans(0, title.length(), AlphaForegroundColorSpan.class)[0].getAlpha();
    }

    /**
     * Saving right away gives the profile its id, which events, Prefs and the assertions compare
     * against.
     */
    private static Profile profile(String name) {
        Profile profile = new Profile(name, null);
        db().saveEntity(profile, Profile.class);
        return profile;
    }

    /**
     * Times are offsets from now in hours. For example, scheduleHours -2 gives a schedule
     * 7,200,000 ms in the past. A null completedHours leaves the completion date unset. The first
     * category is used, so at least one category must exist.
     */
    private static Event event(Profile profile, String text, EventStatus status, long scheduleHours, Long completedHours) {
        Event event = new Event();
        event.setProfile(profile);
        event.setCategory(db().getCategories().get(0));
        event.setText(text);
        event.setStatus(status);
        event.setSchedule(new Date(System.currentTimeMillis() + scheduleHours * 3600_000L));
        if (completedHours != null) {
            event.setCompleted(new Date(System.currentTimeMillis() + completedHours * 3600_000L));
        }
        db().saveEntity(event, Event.class);
        return event;
    }

    /** The event texts of the home sections, in order: upcoming, missed, history. */
    private static List<List<String>> homeSections(MainActivity activity) {
        // The home fragment is found by its class-name tag instead of the container, and its view
        // must already exist or getView() returns null.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        RecyclerView list = main.getView().findViewById(R.id.main_recycler_view);
        List<List<String>> result = new ArrayList<>();
        // Sections come back in the iteration order of the adapter's map, and callers index them
        // as upcoming (0), missed (1) and history (2).
        for (Object section : ((HistoryAdapter) list.getAdapter()).getSectionsMap().values()) {
            List<String> texts = new ArrayList<>();
            for (Event e : ((HistoryAdapter.Section) section).getEvents()) {
                texts.add(e.getText());
            }
            result.add(texts);
        }
        return result;
    }

    // Job 1: a fresh install reaches the tutorial; avatar picker, pages, blank title, save, home.
    @Test
    public void freshInstallTutorialSavesProfileEventAndAlarmThenOpensHome() throws Exception {
        // Unlike startMain(), this leaves the tutorial flag unset, so the first MainActivity
        // redirects to the tutorial and finishes.
        StartApp.bindBillingStandIn(app);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        idle(1000);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // The avatar picker opens as a dialog fragment under the dialog key. The first child of
        // its bottom sheet is the avatar grid, and the item at adapter position 1 is picked.
        click(tutorial, R.id.profile_avatar, 500);
        AvatarPickerDialog picker = (AvatarPickerDialog) tutorial.getSupportFragmentManager().findFragmentByTag(keys.getFragmentDialogKey());
        RecyclerView grid = (RecyclerView) ((ViewGroup) picker.getDialog().findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(500);
        ((EditText) pager.findViewById(R.id.profile_name)).setText("Rex");
        for (int page = 1; page <= 3; page++) {
            click(tutorial, R.id.tutorial_button_next, 500);
            assertEquals(page, pager.getCurrentItem());
        }
        // With the title still blank, this fourth Next leaves the pager on page 2, shows the
        // required-field error and saves no event.
        click(tutorial, R.id.tutorial_button_next, 500);
        EditText title = pager.findViewById(R.id.edit_title);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.error_field_required), title.getError().toString());
        assertEquals(0, db().countEvents());

        title.setText("Vaccination");
        click(tutorial, R.id.tutorial_button_next, 500);
        // With a title entered, two more Next taps finish the tutorial, which saves the profile,
        // the event and an alarm, and sets the tutorial flag.
        click(tutorial, R.id.tutorial_button_next, 500);
        List<Profile> profiles = db().getProfiles();
        assertEquals(1, profiles.size());
        Profile rex = profiles.get(0);
        assertEquals("Rex", rex.getName());
        // The avatar file is named from the profile id, so id 1 gives "ava_1", and that file must
        // exist in the files directory.
        assertEquals("ava_" + rex.getId(), rex.getAvatar());
        assertTrue(new File(app.getFilesDir(), rex.getAvatar()).exists());
        Event saved = db().getAll(Event.class).get(0);
        assertEquals("Vaccination", saved.getText());
        assertEquals(rex.getId(), saved.getProfile().getId());
        assertNotNull(saved.getCategory());
        assertEquals(EventStatus.Scheduled, saved.getStatus());
        // The expected schedule is tomorrow at 12:00. Comparing whole minutes (ms / 60000) drops
        // the leftover seconds that Calendar.getInstance() keeps. For example, 12:00:37 and
        // 12:00:00 fall in the same minute.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 1);
        expected.set(Calendar.HOUR_OF_DAY, 12);
        expected.set(Calendar.MINUTE, 0);
        assertEquals(expected.getTime().getTime() / 60000, saved.getSchedule().getTime() / 60000);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(Prefs.INSTANCE.isTutorialShown(app));
        assertTrue(tutorial.isFinishing());

        // The intent that the tutorial started is fed to startMain(), and the home screen must not
        // redirect again.
        MainActivity home = startMain(shadowOf(tutorial).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(asList("Vaccination"), homeSections(home).get(0));
    }

    // Job 1: Skip opens the home screen and saves nothing.
    @Test
    public void skipOpensMainWithoutSaving() throws Exception {
        // Built with no intent, and Skip is tapped on the first page with a name typed in.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((EditText) tutorial.findViewById(R.id.profile_name)).setText("Rex");
        click(tutorial, R.id.tutorial_button_skip, 500);
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Prefs.INSTANCE.isTutorialShown(app));
        assertEquals(0, db().countEvents());
        // Skip still leaves a profile behind, named with the default string resource and not the
        // typed "Rex", and it writes no event.
        assertEquals(app.getString(R.string.default_profile_name), db().getFirstProfile().getName());
    }

    // Job 2: the sections for the current profile; each header's "all" opens History filtered.
    @Test
    public void homeListShowsUpcomingMissedAndLastFiveCompletedOfCurrentProfile() throws Exception {
        // The fixtures hold one pending event 2 h ahead, one missed event 2 h back, and six
        // completed events. Completed event i is scheduled 10·i h back and completed i h back, so
        // done6 was completed 6 h ago. Only the five latest completions are expected, which drops
        // done6. The other profile's event must not appear.
        Profile own = db().getFirstProfile();
        event(own, "walk", EventStatus.Scheduled, 2, null);
        event(own, "pill", EventStatus.Missed, -2, null);
        for (int i = 1; i <= 6; i++) {
            event(own, "done" + i, EventStatus.Completed, -10 * i, (long) -i);
        }
        event(profile("Other"), "foreign", EventStatus.Scheduled, 3, null);

        MainActivity activity = startMain();
        assertEquals(asList(asList("walk"), asList("pill"), asList("done1", "done2", "done3", "done4", "done5")), homeSections(activity));

        // upcoming: pending from today; missed: pending up to today; history: completed.
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        // Header positions in the adapter: 0 is the upcoming header, 1 is walk, 2 is the missed
        // header, 3 is pill and 4 is the history header.
        int[] headers = {0, 2, 4};
        // Each row is the expected filter for one header: useToday, showAll, start date set, end
        // date set. For example, missed expects showAll with only an end date.
        boolean[][] expected = {{false, true, true, false}, {false, true, false, true}, {true, false, false, false}};
        for (int i = 0; i < headers.length; i++) {
            // Scrolling first makes sure the header has a bound view holder to click.
            list.scrollToPosition(headers[i]);
            idle(500);
            list.findViewHolderForAdapterPosition(headers[i]).itemView.performClick();
            idle(500);
            assertEquals(R.id.navigation_history, selectedTab(activity));
            assertTrue(current(activity) instanceof HistoryFragment);
            EventFilter filter = HistoryAdapter.Companion.getFilter();
            assertEquals(expected[i][0], filter.isUseToday());
            assertEquals(expected[i][1], filter.isShowAll());
            assertEquals(expected[i][2], filter.getStartDate() != null);
            assertEquals(expected[i][3], filter.getEndDate() != null);
            assertEquals(asList(own.getId()), filter.getProfileIds());
            // Each pass must return to the home fragment, so the next header click starts from the
            // same screen.
            activity.onBackPressed();
            idle(500);
            assertTrue(current(activity) instanceof MainFragment);
        }
    }

    // Job 3: tabs; the add item is no tab; reselect closes the add menu; back: menu, fragment, stack, finish.
    @Test
    public void tabsSwitchAndBackClosesMenuThenAsksFragmentThenPopsThenFinishes() throws Exception {
        MainActivity activity = startMain();
        assertTrue(current(activity) instanceof MainFragment);
        // After every switch the back stack holds exactly one entry, so tabs replace one another
        // instead of stacking up.
        int[] tabs = {R.id.navigation_reminders, R.id.navigation_menu, R.id.navigation_history};
        Class<?>[] fragments = {RemindersFragment.class, NavigationMenuFragment.class, HistoryFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            selectTab(activity, tabs[i]);
            assertEquals(fragments[i], current(activity).getClass());
            assertEquals("the screen on top hides the one beneath", PixelFormat.OPAQUE,
                    current(activity).getView().getBackground().getOpacity());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        // The add item opens no screen of its own and leaves History selected.
        selectTab(activity, R.id.navigation_add);
        assertEquals(R.id.navigation_history, selectedTab(activity));
        click(activity, R.id.fab, 500);
        assertTrue(addMenuOpen(activity));
        // Reselecting the current tab while the add menu is open only closes the menu and keeps
        // the fragment.
        selectTab(activity, R.id.navigation_history);
        assertFalse(addMenuOpen(activity));
        assertTrue(current(activity) instanceof HistoryFragment);

        click(activity, R.id.fab, 500);
        // Back is handled in a fixed order. An open add menu closes first, then the fragment gets
        // a turn, then the back stack pops, and only then does the activity finish.
        activity.onBackPressed();
        idle(1000);
        assertFalse(addMenuOpen(activity));
        assertTrue(current(activity) instanceof HistoryFragment);

        // Waits until the History fragment has put the filter panel in the layout before its
        // toolbar button is used.
        Waits.until("the filter panel", () -> activity.findViewById(R.id.filter_layout) != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter_button).getActionView().performClick();
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_layout).getVisibility());
        assertEquals(0, appBarOffset(activity));
        // Back is consumed by History: the fragment stays and the panel collapses the app bar to a
        // negative offset.
        activity.onBackPressed();
        idle(1000);
        assertTrue(current(activity) instanceof HistoryFragment);
        assertTrue("the filter panel collapses", appBarOffset(activity) < 0);

        activity.onBackPressed();
        idle(500);
        assertTrue(current(activity) instanceof MainFragment);
        assertEquals(R.id.navigation_main, selectedTab(activity));
        assertFalse(activity.isFinishing());
        // On the home tab, with an empty back stack, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the edit screen from the add menu, then hands back RESULT_OK with the saved entity. */
    private void addFromMenu(MainActivity activity, int item, Class<?> screen, int requestCode, java.io.Serializable saved) {
        // The FAB opens the menu, and tapping an item must close it and start the given edit
        // screen for a result. The test then hands RESULT_OK back with the entity under the entity
        // key and waits 3 s for the activity to react.
        click(activity, R.id.fab, 300);
        click(activity, item, 500);
        assertFalse(addMenuOpen(activity));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(keys.getEntityKey(), saved));
        idle(3000);
    }

    // Job 4: the add menu opens the edit screens; their results switch tab and profile.
    @Test
    public void addMenuOpensEditScreensAndTheirResultsSwitchTabAndProfile() throws Exception {
        // The event is saved before it is returned, and because it belongs to Other, the result
        // makes Other current and opens History.
        Profile other = profile("Other");
        MainActivity activity = startMain();
        addFromMenu(activity, R.id.add_menu_event, EditEventActivity.class, keys.getAddEventRequestCode(),
                event(other, "bath", EventStatus.Completed, -1, -1L));
        assertEquals(R.id.navigation_history, selectedTab(activity));
        assertTrue(current(activity) instanceof HistoryFragment);
        assertEquals(other.getId(), Prefs.INSTANCE.getCurrentProfile(app));

        // The reminder is returned without being saved. Its profile decides the current profile,
        // and the Reminders tab is selected.
        Reminder reminder = new Reminder();
        reminder.setProfile(db().getFirstProfile());
        addFromMenu(activity, R.id.add_menu_reminder_text, EditReminderActivity.class, keys.getAddReminderRequestCode(), reminder);
        assertEquals(R.id.navigation_reminders, selectedTab(activity));
        assertTrue(current(activity) instanceof RemindersFragment);
        assertEquals(db().getFirstProfile().getId(), Prefs.INSTANCE.getCurrentProfile(app));
    }

    // Job 5: a tapped profile becomes current and the list reloads for it; the title fades.
    @Test
    public void tappingAProfileMakesItCurrentAndReloadsTheHomeList() throws Exception {
        Profile other = profile("Other");
        event(other, "groom", EventStatus.Scheduled, 5, null);
        MainActivity activity = startMain();
        // The first profile is current at start, so the upcoming section is empty until Other is
        // chosen at switcher position 1.
        assertEquals(Collections.emptyList(), homeSections(activity).get(0));

        RecyclerView switcher = activity.findViewById(R.id.profile_switcher);
        switcher.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(3000);
        assertEquals(other.getId(), Prefs.INSTANCE.getCurrentProfile(app));
        assertEquals(asList("groom"), homeSections(activity).get(0));

        // The title span is transparent while the app bar is expanded. Collapsing it without
        // animation brings alpha to 1, within 0.01.
        assertEquals(0f, titleAlpha(activity), 0.01f);
        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        idle(500);
        assertEquals(1f, titleAlpha(activity), 0.01f);
    }

    // Job 6: profile_id selects a profile (at start and later); start_purchase cancels the
    // notification and opens the purchase screen under the Menu tab.
    @Test
    public void profileAndPurchaseIntentsSelectProfileAndOpenPurchaseScreen() throws Exception {
        Profile other = profile("Other");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 42, and the later start_purchase intent carries event
        // id 42, which must cancel it.
        manager.notify(42, new Notification.Builder(app, app.getString(R.string.channel_reminder)).setSmallIcon(R.drawable.plus_white).build());

        MainActivity activity = startMain(new Intent(app, MainActivity.class).putExtra(keys.getProfileIdKey(), other.getId()));
        assertEquals(other.getId(), Prefs.INSTANCE.getCurrentProfile(app));
        // A profile id sent to the running activity through newIntent also changes the current
        // profile, not only one given at launch.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(keys.getProfileIdKey(), db().getFirstProfile().getId()));
        idle(3000);
        assertEquals(db().getFirstProfile().getId(), Prefs.INSTANCE.getCurrentProfile(app));

        controller.newIntent(new Intent(app, MainActivity.class).putExtra(keys.getStartPurchaseKey(), true).putExtra(keys.getEventIdKey(), 42L));
        idle(1000);
        assertNull(shadowOf(manager).getNotification(42));
        assertEquals(R.id.navigation_menu, selectedTab(activity));
        assertTrue(current(activity) instanceof PurchaseFragment);
    }

    // Job 6: SettingsFragment's relaunch after a language change lands on Settings under Menu.
    @Test
    public void startSettingsRelaunchLandsOnSettingsUnderMenuTab() throws Exception {
        MainActivity first = startMain();
        // The relaunch carries a boolean start-settings argument and finishes the first activity.
        // Its started intent then opens a fresh MainActivity.
        ActivityLauncher.launch(first, new Argument(Argument.ArgumentType.BOOLEAN, keys.getStartSettingsKey(), true));
        assertTrue(first.isFinishing());

        MainActivity activity = startMain(shadowOf(first).getNextStartedActivity());
        assertEquals(R.id.navigation_menu, selectedTab(activity));
        assertTrue(current(activity) instanceof SettingsFragment);
        // Back from Settings returns to the menu fragment under the same tab.
        activity.onBackPressed();
        idle(500);
        assertTrue(current(activity) instanceof NavigationMenuFragment);
    }

    // Job 7: the start merges duplicate categories and profiles; onResume refreshes the fragments.
    @Test
    public void startRemovesDuplicatesAndResumeRefreshesTheList() throws Exception {
        Profile own = db().getFirstProfile();
        // The twin profile copies the first profile's name, and the copied category copies the
        // original's name and parent. The event is moved onto both copies.
        Event twinsEvent = event(profile(own.getName()), "twin's", EventStatus.Scheduled, 1, null);
        Category original = db().getCategories().get(0);
        int categories = db().getCategories().size();
        Category copy = new Category();
        copy.setName(original.getName());
        copy.setParent(original.getParent());
        db().saveEntity(copy, Category.class);
        twinsEvent.setCategory(copy);
        db().updateEntity(twinsEvent, Event.class);

        // After start, one profile remains, the category count is back to its earlier value, and
        // the event points at the originals.
        MainActivity activity = startMain();
        assertEquals(1, db().countProfiles());
        assertEquals(categories, db().getCategories().size());
        Event moved = db().getEntity(Event.class, twinsEvent.getId());
        assertEquals(own.getId(), moved.getProfile().getId());
        assertEquals(original.getId(), moved.getCategory().getId());
        assertEquals(asList("twin's"), homeSections(activity).get(0));

        // This event is written after the list loaded. Pause and resume must reload it, sorted by
        // schedule: twin's (+1 h) before later (+4 h).
        event(own, "later", EventStatus.Scheduled, 4, null);
        controller.pause().resume();
        idle(500);
        assertEquals(asList("twin's", "later"), homeSections(activity).get(0));
    }
}
