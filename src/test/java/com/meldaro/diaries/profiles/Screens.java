/*
 * Static steps shared by both test classes. They reach the app's database helper, run the main
 * looper, and start the main activity with a given fragment or an editor activity with an optional
 * entity extra. They also seed profiles, categories, events and reminders straight into the
 * database. The rest search the view tree, press menu items, read the delete menu entry's
 * visibility and confirm deletion. Steps that change the UI end with idle(), so callers assert
 * only after posted work has run.
 */
package com.meldaro.diaries.profiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.StartApp;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.Date;

/** Shared steps of the profile and category screen tests (issue 7). */
final class Screens {

    /**
     * Holds only static steps and is never instantiated.
     */
    private Screens() {
    }

    static DatabaseHelper db() {
        // Every seeding step and every check in the tests goes through this one helper from
        // DatabaseManager.
        return DatabaseManager.INSTANCE.getHelper();
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task that falls due, so work
        // posted with a short delay also completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static ActivityController<MainActivity> startMain(Fragment screen) {
        Context app = RuntimeEnvironment.getApplication();
        // Billing is bound and the tutorial marked shown before the activity is built, so both are
        // in place when it starts.
        StartApp.bindBillingStandIn(app);
        Prefs.INSTANCE.setTutorialShown(app);
        // setup() drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // As the Menu tab's Profiles / Categories entries open them.
        controller.get().replaceFragment(screen, false, true, false);
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> type, Serializable entity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null entity adds no extra, and the editor then opens in create mode.
        if (entity != null) intent.putExtra(IntentKeys.instance.getEntityKey(), entity);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Profile profile(String name) {
        Profile profile = new Profile(name, null);
        // The tests read getId() on the returned object, so saveEntity must set the id on it.
        db().saveEntity(profile, Profile.class);
        return profile;
    }

    static Category category(String name, Category parent) {
        Category category = new Category();
        category.setName(name);
        category.setParent(parent);
        db().saveEntity(category, Category.class);
        return category;
    }

    static void event(Profile profile, Category category, EventStatus status) {
        Event event = new Event();
        event.setProfile(profile);
        event.setCategory(category);
        event.setText("walk");
        // Scheduled one hour (3,600,000 ms) after now, so the event lies in the future.
        event.setSchedule(new Date(System.currentTimeMillis() + 3_600_000L));
        event.setStatus(status);
        db().saveEntity(event, Event.class);
    }

    static void reminder(Profile profile, Category category) {
        Reminder reminder = new Reminder();
        reminder.setProfile(profile);
        reminder.setCategory(category);
        reminder.setText("pills");
        db().saveEntity(reminder, Reminder.class);
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    static <T extends View> T find(View root, Class<T> type, CharSequence text) {
        // A depth-first preorder search: the node itself is tested before its children. With null
        // text, the first view of the type matches. Otherwise the view must also be a TextView
        // whose text equals the given text exactly. It returns null if nothing matches.
        if (type.isInstance(root) && (text == null || (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.edit_save);
        idle();
    }

    static boolean deleteOffered(Activity activity) {
        // A fresh menu is filled by onCreateOptionsMenu, so only visibility set while the menu is
        // created is seen here.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.edit_delete).isVisible();
    }

    /** Deletes through the menu; returns the warning the dialog showed. */
    static String confirmDelete(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.edit_delete);
        // The message is read before the positive button is pressed, which both deletes and
        // dismisses.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /**
     * Builds the expected text: the warning, a blank line, then a reminders line and an events
     * line. warning(1, 2) ends in "…: 1\n…: 2".
     */
    static String warning(long reminders, long events) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(R.string.delete_warning_associated) + "\n\n"
                + app.getString(R.string.reminders_remain) + ": " + reminders + "\n"
                + app.getString(R.string.events_remain) + ": " + events;
    }
}
