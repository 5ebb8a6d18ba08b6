/*
 * Robolectric tests that drive MainActivity through its bottom-navigation Menu tab and check which
 * screens open, which settings Prefs ends up storing, and which intents are started for the web
 * page and the feedback mail. setUp stores the tutorial flag and binds billing before any activity
 * exists. startMain then builds the activity, so controller and main always point at the latest
 * instance. buy() registers a billing service that reports the product as owned, so tests destroy
 * the running activity before calling it and reopen the menu afterwards. Helpers tap preference
 * rows by key and run the main looper after each step, so fragment commits and dialogs settle
 * before the assertions.
 */
package com.meldaro.diaries.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.meldaro.diaries.R;
import com.meldaro.diaries.StartApp;
import com.meldaro.diaries.Waits;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.logic.receivers.StartupReceiver;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.WebActivity;
import com.meldaro.diaries.ui.fragment.info.AboutFragment;
import com.meldaro.diaries.ui.fragment.info.CategoriesFragment;
import com.meldaro.diaries.ui.fragment.info.FeedbackFragment;
import com.meldaro.diaries.ui.fragment.info.ProfilesFragment;
import com.meldaro.diaries.ui.fragment.info.SettingsFragment;
import com.meldaro.diaries.ui.fragments.NavigationMenuFragment;
import com.meldaro.diaries.ui.purchase.PurchaseFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.BillingConfig;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/** The Menu tab and what it opens: settings, about, feedback and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Set by startMain and replaced on every relaunch, so current(), title() and
     * controller.destroy() act on the activity started most recently.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Prefs.INSTANCE.setTutorialShown(app);
        // Runs before every test, so billing is bound even in tests that never call buy(); buy()
        // registers its own service for the billing bind intent later in the test.
        StartApp.bindBillingStandIn(app);
    }

    /** As for a user who bought the app: the billing service owns the product and the flag is set. */
    private void buy() {
        // Robolectric hands back the registered service only for a bind intent that matches this
        // one, so both the action and the Play Store package must match what the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "PaidBilling"), new IInAppBillingService.Stub() {
                    // In the Play billing AIDL, 0 is the OK response code, so billing is reported
                    // as supported and consumes succeed.
                    public int isBillingSupported(int api, String pkg, String type) { return 0; }
                    public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) { return new Bundle(); }
                    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) { return new Bundle(); }
                    public int consumePurchase(int api, String pkg, String token) { return 0; }
                    // Returns one purchase JSON with the app's own product id and a token, which
                    // is the list the app reads to see the product as owned.
                    public Bundle getPurchases(int api, String pkg, String type, String token) {
                        Bundle owned = new Bundle();
                        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                                "{\"productId\":\"" + BillingConfig.ProductIds.instance.getProductId() + "\",\"purchaseToken\":\"t\"}")));
                        return owned;
                    }
                });
        // Sets the stored purchased flag alongside the service's owned list, so both sources
        // report a purchase.
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.key_purchased), true);
    }

    private MainActivity startMain(Intent intent) {
        // setup() runs create, start, post-create, resume and visible. The looper is then idled so
        // work posted during startup, such as fragment commits, has finished before main is read.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        main = controller.get();
        return main;
    }

    /** Starts the app and taps the Menu tab. */
    private NavigationMenuFragment openMenu() {
        startMain(new Intent(app, MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_menu);
        idle();
        // The cast throws if the container holds any other fragment, so this helper also checks
        // that the Menu screen really opened.
        return (NavigationMenuFragment) current();
    }

    private Fragment current() {
        // Returns null when nothing is attached to the container; the callers' casts and
        // getClass() calls then fail on purpose.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        // Runs every task that is already due on the paused main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a preference as it is laid out in the fragment's list. */
    private void tap(PreferenceFragmentCompat fragment, int keyRes) {
        RecyclerView list = fragment.getListView();
        // The position is looked up by key through the adapter, which implements
        // PreferencePositionCallback. The index therefore stays right when entries before the row
        // are hidden, for example Purchase once the app is bought.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(app.getString(keyRes));
        // RecyclerView only binds rows near the visible area. Scrolling and then idling lays the
        // row out, so findViewHolderForAdapterPosition does not return null for rows that start
        // off screen.
        list.scrollToPosition(position);
        idle();
        // Clicking the row's item view goes through the preference's own click handling, just as a
        // real tap does.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps a list preference and picks the entry at index in its dialog. */
    private void choose(PreferenceFragmentCompat fragment, int keyRes, int index) {
        tap(fragment, keyRes);
        // ListPreference shows its entries in an AlertDialog; the latest dialog is the one this
        // tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position index selects that entry. The preference then stores the matching
        // entry value and the dialog closes.
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    private SettingsFragment openSettings() {
        // Taps from the Menu fragment; the cast then checks that the Settings screen is the one
        // shown in the container.
        tap(openMenu(), R.string.key_menu_settings);
        return (SettingsFragment) current();
    }

    private static String title(MainActivity activity) {
        // Reads the support action bar title; this throws if the activity has no support action
        // bar or no title.
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose whole text equals
     * the given string, or null if none does. It is used to find a warning shown anywhere in the
     * window.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks that the intent targets WebActivity and carries the link resolved from linkRes and
     * the given title as extras.
     */
    private void assertWebActivity(Intent started, int linkRes, String title) {
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(linkRes), started.getStringExtra(IntentKeys.instance.getWebLinkKey()));
        assertEquals(title, started.getStringExtra(IntentKeys.instance.getTitleKey()));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        NavigationMenuFragment menu = openMenu();
        assertEquals(app.getString(R.string.navigation_menu), title(main));
        // screens and keys are parallel arrays: tapping keys[i] must open screens[i], so the two
        // orders have to stay aligned.
        Class<?>[] screens = {PurchaseFragment.class, ProfilesFragment.class, CategoriesFragment.class,
                SettingsFragment.class, FeedbackFragment.class, AboutFragment.class};
        int[] keys = {R.string.key_menu_purchase, R.string.key_menu_profiles, R.string.key_menu_categories,
                R.string.key_menu_settings, R.string.key_menu_feedback, R.string.key_menu_about};
        for (int i = 0; i < keys.length; i++) {
            tap(menu, keys[i]);
            assertEquals(screens[i], current().getClass());
            // Back pops each screen, so every entry is tapped on the same menu fragment instance
            // held in menu.
            main.onBackPressed();
            idle();
            assertEquals(NavigationMenuFragment.class, current().getClass());
        }
        // Our apps starts an activity instead of swapping a fragment, so it is checked through the
        // next started intent.
        tap(menu, R.string.key_menu_our_apps);
        assertWebActivity(shadowOf(main).getNextStartedActivity(), R.string.link_our_apps,
                app.getString(R.string.navigation_menu_our_apps));

        // Once bought, the menu has no Purchase entry.
        controller.destroy();
        buy();
        assertNull(openMenu().findPreference(app.getString(R.string.key_menu_purchase)));
    }

    @Test
    public void languageChangeRelaunchesOntoSettingsInTheNewLanguage() {
        SettingsFragment settings = openSettings();
        ListPreference locale = (ListPreference) settings.findPreference(app.getString(R.string.key_locale));
        // English is the default value. Entry index 1 is Russian, as the stored "ru" below
        // confirms.
        assertEquals("en", locale.getValue());
        choose(settings, R.string.key_locale, 1);

        assertEquals("ru", Prefs.INSTANCE.getLocale(app));
        // Changing the language finishes MainActivity and starts it again with the start-settings
        // extra set to true.
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra(IntentKeys.instance.getStartSettingsKey(), false));

        // Starting the relaunch intent by hand checks what the new activity does with it: Settings
        // in the container, the Menu tab selected and the configuration locale switched.
        MainActivity again = startMain(relaunch);
        assertEquals(SettingsFragment.class, current().getClass());
        assertEquals(R.id.navigation_menu,
                ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals("ru", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The title is now resolved from the Russian string resources.
        assertEquals("Настройки", title(again));

        // Picking English brings English back.
        choose((SettingsFragment) current(), R.string.key_locale, 0);
        assertEquals("en", Prefs.INSTANCE.getLocale(app));
        MainActivity english = startMain(shadowOf(again).getNextStartedActivity());
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Settings", title(english));
    }

    @Test
    public void deferLengthIsStoredAndUsedByTheDeferAction() throws Exception {
        SettingsFragment settings = openSettings();
        ListPreference defer = (ListPreference) settings.findPreference(app.getString(R.string.prefs_key_defer_length));
        // The default is 15 minutes. Entries run from "5 min" at index 0 to "2 h" at index 5, and
        // index 3 stores 30, which getDeferLength returns as minutes.
        assertEquals("15", defer.getValue());
        assertEquals("5 min", defer.getEntries()[0].toString());
        assertEquals("2 h", defer.getEntries()[5].toString());
        choose(settings, R.string.prefs_key_defer_length, 3);
        assertEquals(30, Prefs.INSTANCE.getDeferLength(app));

        Event event = new Event();
        event.setProfile(DatabaseManager.INSTANCE.getHelper().getFirstProfile());
        event.setCategory(DatabaseManager.INSTANCE.getHelper().getCategories().get(0));
        event.setText("Walk");
        // Cuts the current time down to a whole minute and adds 60 minutes. For example,
        // 1,000,030,000 ms gives 16,667 whole minutes, then 16,727, which is 1,003,620,000 ms.
        Date due = new Date((System.currentTimeMillis() / 60000 + 60) * 60000);
        event.setSchedule(due);
        event.setStatus(EventStatus.Scheduled);
        DatabaseManager.INSTANCE.getHelper().saveEntity(event, Event.class);
        // The receiver is called directly with the defer action and the event id, and the stored
        // event is then read back.
        new StartupReceiver().onReceive(app, new Intent(IntentKeys.instance.getActionDeferKey())
                .putExtra(IntentKeys.instance.getEventIdKey(), event.getId()));
        Event deferred = DatabaseManager.INSTANCE.getHelper().getEntity(Event.class, event.getId());
        // Deferring by the stored 30 minutes moves the schedule by exactly 1,800,000 ms.
        assertEquals(due.getTime() + 30 * 60000L, deferred.getSchedule().getTime());
    }

    @Test
    public void showUpcomingStaysOnForAFreeUserAndTurnsOffOnceBought() {
        String key = app.getString(R.string.prefs_key_show_upcoming);
        // The stored value is preset to false to show that, for a free user, opening Settings
        // turns it back on and stores true.
        Prefs.INSTANCE.putBoolean2(app, key, false);
        SettingsFragment settings = openSettings();
        SwitchPreferenceCompat upcoming = (SwitchPreferenceCompat) settings.findPreference(key);
        assertTrue(upcoming.isChecked());
        assertTrue(Prefs.INSTANCE.getBoolean2(app, key, false));

        // For a free user, tapping the switch leaves it on and the stored value true, and the
        // pro-feature warning appears.
        tap(settings, R.string.prefs_key_show_upcoming);
        assertTrue(upcoming.isChecked());
        assertTrue(Prefs.INSTANCE.getBoolean2(app, key, false));
        // The warning is searched by its exact text across the whole decor view, since it can be
        // shown outside the fragment's own views.
        assertNotNull(findText(main.getWindow().getDecorView(), app.getString(R.string.warning_pro_feature)));

        // Help developers is stored as tapped.
        tap(settings, R.string.prefs_key_help_developers);
        assertTrue(Prefs.INSTANCE.getBoolean2(app, app.getString(R.string.prefs_key_help_developers), false));

        // After a purchase, the same tap switches the option off. Reading with a default of true
        // proves that false was actually written.
        controller.destroy();
        buy();
        settings = openSettings();
        tap(settings, R.string.prefs_key_show_upcoming);
        assertFalse(((SwitchPreferenceCompat) settings.findPreference(key)).isChecked());
        assertFalse(Prefs.INSTANCE.getBoolean2(app, key, true));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() {
        tap(openMenu(), R.string.key_menu_about);
        AboutFragment about = (AboutFragment) current();
        // The version summary has the form "name (code)".
        assertEquals("1.0.4.1 (11)", about.findPreference(app.getString(R.string.prefs_key_version)).getSummary());
        tap(about, R.string.prefs_key_privacy);
        assertWebActivity(shadowOf(main).getNextStartedActivity(), R.string.link_privacy_policy,
                app.getString(R.string.settings_privacy_policy));
    }

    @Test
    public void feedbackSendsAMailWithTopicMessageAndDeviceAndClosesOnReturn() {
        tap(openMenu(), R.string.key_menu_feedback);
        FeedbackFragment feedback = (FeedbackFragment) current();
        View root = feedback.getView();
        ((Spinner) root.findViewById(R.id.feedback_topic_spinner)).setSelection(1);
        ((EditText) root.findViewById(R.id.feedback_message)).setText("The alarm is late");
        // Send is an options menu item of the activity, so it is clicked through the activity
        // shadow.
        shadowOf(main).clickMenuItem(R.id.send);
        idle();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and read back from the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the subject's prefix is fixed; everything after the opening parenthesis is not
        // checked.
        assertTrue(subject, subject.startsWith("Diaries: Problem report ("));
        // The body is the message, a blank line, manufacturer and model, the Android release, a
        // blank line, then version name and build code, each line ending with a newline.
        assertEquals("The alarm is late\n\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                        + "\nAndroid: " + Build.VERSION.RELEASE + "\n\nVersion: 1.0.4.1\nBuild: 11\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // Back from the mail app, the feedback screen closes.
        controller.pause().resume();
        idle();
        assertEquals(NavigationMenuFragment.class, current().getClass());
    }

    @Test
    public void webPageShowsNoInternetOfflineAndLoadsTheFallbackPageWhenOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline when WebActivity starts. The Russian
        // locale is stored beforehand so the page chosen later follows it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Prefs.INSTANCE.putString2(app, app.getString(R.string.key_locale), "ru");
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra(IntentKeys.instance.getWebLinkKey(), app.getString(R.string.link_privacy_policy))
                .putExtra(IntentKeys.instance.getTitleKey(), "Privacy");
        // WebActivity is built on its own, with only the link and title extras that the menu would
        // pass.
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        idle();
        WebView page = web.findViewById(R.id.webview);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.error_no_internet),
                ((TextView) web.findViewById(R.id.empty_view_text)).getText().toString());
        assertEquals("Privacy", ((android.support.v7.app.AppCompatActivity) web).getSupportActionBar().getTitle());

        // The network comes back: the page loads; the Russian page is not reachable here (nothing
        // answers on this machine), so the fallback for Cyrillic languages, Russian, is loaded.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Broadcasting the connectivity action tells the activity the network changed; the WebView
        // becomes visible again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, page.getVisibility());
        // The URL is loaded some time after the broadcast, so it is polled until one has been
        // loaded.
        Waits.until("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1/ru/privacy.html", shadowOf(page).getLastLoadedUrl());

        // The toolbar's home button finishes WebActivity.
        shadowOf(web).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(web.isFinishing());
    }
}
