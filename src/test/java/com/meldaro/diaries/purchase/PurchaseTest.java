/*
 * Robolectric tests that buy and restore Pro against billing binders, then check the stored
 * purchase flag, on-screen messages, which fragment fills the container and what the ad SDK was
 * asked to do. The start helper registers the chosen binder for the billing bind intent, builds
 * the activity through setup and keeps its controller so closeAll can destroy every started
 * activity. PaidBilling answers with a success code and, depending on its owned flag, either the
 * Pro purchase or a buy intent; BillingServiceStandIn serves the unpaid case. Free-user limits are
 * probed through a due-event notification, the profiles screen and the show-upcoming setting.
 */
package com.meldaro.diaries.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.logic.ads.AdManager;
import com.meldaro.diaries.logic.schedule.NotifyReceiver;
import com.meldaro.diaries.ui.activities.AlarmActivity;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.PurchaseActivity;
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity;
import com.meldaro.diaries.ui.fragment.info.ProfilesFragment;
import com.meldaro.diaries.ui.fragment.info.SettingsFragment;
import com.meldaro.diaries.ui.fragments.NavigationMenuFragment;
import com.meldaro.diaries.ui.purchase.PurchaseFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Buying and restoring Pro through the billing service, what a purchase unlocks, and the ads free users get. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseTest.AppodealRecorder.class, instrumentedPackages = "com.appodeal.ads")
public class PurchaseTest {

    /**
     * Robolectric's application for the current test, used for strings, preferences and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started in the test, in start order; closeAll destroys and
     * forgets them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Test-only billing service that works: owned, Pro is among the owned items and a buy answers "already owned"; else a buy starts Play's screen. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * The context is needed only to build the buy PendingIntent; owned picks between the two
         * scripted answers.
         */
        private final Context context;
        private final boolean owned;
        PaidBilling(Context context, boolean owned) { this.context = context; this.owned = owned; }
        /**
         * Returns 0 for every version, package and type, as consumePurchase does; the Bundle
         * answers carry RESPONSE_CODE 0 as well.
         */
        public int isBillingSupported(int v, String p, String t) { return 0; }
        /**
         * The details carry only the response code, with no product entries.
         */
        public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return answer(); }
        public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
            Bundle answer = answer();
            // Otherwise the answer holds an immutable PendingIntent; the activity launches it as
            // an IntentSender, which Robolectric records as a request instead of showing a screen.
            if (owned) answer.putInt("RESPONSE_CODE", 7);
            else answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
        public Bundle getPurchases(int v, String p, String t, String c) {
            Bundle answer = answer();
            // One JSON purchase record whose productId is pro_version; restore reads this list to
            // decide the stored flag.
            if (owned) answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"pro_version\",\"purchaseToken\":\"t1\"}")));
            return answer;
        }
        public int consumePurchase(int v, String p, String t) { return 0; }
        /**
         * A fresh bundle for each call, so extras from one answer never reach another.
         */
        private static Bundle answer() { Bundle b = new Bundle(); b.putInt("RESPONSE_CODE", 0); return b; }
    }

    /** Records what the app asks of the ad SDK (the stand-in itself shows nothing). */
    @Implements(Appodeal.class)
    public static class AppodealRecorder {
        /**
         * Static counters that persist between tests, so setUp resets them; bannerShown stays null
         * until show or hide is called.
         */
        static int initialized, cached, destroyed;
        static Boolean bannerShown;
        @Implementation public static void initialize(Activity activity, String key, int types) { initialized++; }
        @Implementation public static void cache(Activity activity, int types) { cached++; }
        /**
         * Reports success so the app treats the ad as shown.
         */
        @Implementation public static boolean show(Activity activity, int types) { bannerShown = true; return true; }
        @Implementation public static void hide(Activity activity, int types) { bannerShown = false; }
        @Implementation public static void destroy(int types) { destroyed++; }
    }

    @Before
    public void setUp() {
        AppodealRecorder.initialized = 0;
        AppodealRecorder.cached = 0;
        AppodealRecorder.destroyed = 0;
        AppodealRecorder.bannerShown = null;
        // AdManager is a singleton, so its flag is reset before each test along with the counters.
        AdManager.INSTANCE.setAdsDisabled(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the default alarm sound with a duration of 86,400,000 ms (24 h) and no
        // preparation delay; Robolectric's media player shadow rejects a data source that has no
        // registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(24 * 3600_000, 0));
        Prefs.INSTANCE.setTutorialShown(app);
    }

    @After
    public void tearDown() {
        closeAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private void closeAll() {
        // Each controller goes through pause, stop and destroy; adsAreSetUpForFreeUsersOnly calls
        // this partway through to trigger the ad teardown.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    private void bindBilling(IBinder binder) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The component name is only a label the shadow reports to the connection; the binder is
        // what the activity talks to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), binder);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent, IBinder billing) {
        // Registered before setup because the activity contacts billing during its lifecycle, as
        // the restore checks below show.
        bindBilling(billing);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private MainActivity startMain(IBinder billing) {
        return start(MainActivity.class, null, billing);
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IBinder unpaid() {
        // With this binder no buy screen starts and restore finds no Pro purchase.
        return new BillingServiceStandIn().onBind(null);
    }

    private void setPurchased(boolean value) {
        // Writes the purchase flag straight to preferences under key_purchased, skipping billing.
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.key_purchased), value);
    }

    private boolean purchased() {
        return Prefs.INSTANCE.isPurchased(app);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean showsText(View view, String text) {
        // Depth-first search of the view tree: a TextView matches on exact text, and a ViewGroup
        // matches if any descendant does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean snackbar(Activity activity, int text) {
        // Searches the whole window, so any TextView with the string counts, not only a
        // snackbar's.
        return showsText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Selecting the bottom navigation item puts NavigationMenuFragment in the container, as the
     * casts in the tests rely on.
     */
    private static void openMenu(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_menu);
        idle();
    }

    private static void clickBuy(Activity activity) {
        activity.findViewById(R.id.purchase_buy_button).performClick();
        idle();
    }

    @Test
    public void buyWithTheUnpaidStandInStartsNothingAndAFailedResultSaysSo() {
        MainActivity activity = startMain(unpaid());
        // Launch already ran a restore against the binder and wrote key_purchased, even though
        // nothing is owned.
        assertTrue("restore stored the unpaid state", Prefs.INSTANCE.contains2(app, app.getString(R.string.key_purchased)));
        // The menu's purchase entry opens PurchaseFragment in the container.
        openMenu(activity);
        ((NavigationMenuFragment) shown(activity)).findPreference(app.getString(R.string.key_menu_purchase)).performClick();
        idle();
        assertTrue(shown(activity) instanceof PurchaseFragment);
        String features = ((TextView) activity.findViewById(R.id.purchase_features)).getText().toString();
        // Every entry of the pro_features array must appear in the features text.
        for (String feature : app.getResources().getStringArray(R.array.pro_features)) assertTrue(features.contains(feature));

        clickBuy(activity);
        ShadowActivity shadow = shadowOf(activity);
        // No IntentSender request means no buy screen was launched.
        assertNull("billing unavailable: no buy screen", shadow.getLastIntentSenderRequest());
        // Results are fed straight to onActivityResult under the dismiss request code: data with
        // RESPONSE_CODE 1 gives the cancelled message, and null data gives the failed one.
        shadow.callOnActivityResult(IntentKeys.instance.getDismissRequestCode(), Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        idle();
        assertTrue(snackbar(activity, R.string.purchase_cancelled));
        shadow.callOnActivityResult(IntentKeys.instance.getDismissRequestCode(), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(snackbar(activity, R.string.purchase_failed));
        assertFalse(purchased());
    }

    @Test
    public void buyWithAPaidServiceStoresThePurchaseAndHidesTheBanner() {
        MainActivity activity = startMain(new PaidBilling(app, false));
        assertFalse(purchased());
        // A free user gets the ad banner at startup.
        assertEquals(Boolean.TRUE, AppodealRecorder.bannerShown);
        activity.showSettingsFragment();
        idle();
        clickBuy(activity);
        // The buy intent from getBuyIntent was launched as an IntentSender; its request code
        // routes the simulated result back.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // RESULT_OK with RESPONSE_CODE 0 stores the purchase, hides the ad banner and leaves the
        // purchase screen.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        idle();
        assertTrue(purchased());
        assertTrue(snackbar(activity, R.string.purchase_success));
        assertEquals(Boolean.FALSE, AppodealRecorder.bannerShown);
        assertFalse("back on the main screen", shown(activity) instanceof PurchaseFragment);
    }

    @Test
    public void restoreStoresWhetherTheProductIsOwnedAndBuyingAnOwnedOneStoresIt() {
        setPurchased(true);
        // Restore with no owned purchases overwrites the stored true with false.
        startMain(unpaid());
        assertFalse("owning nothing clears the flag", purchased());
        // A second MainActivity with the owning binder restores the flag to true.
        MainActivity activity = startMain(new PaidBilling(app, true));
        assertTrue(purchased());

        // With the flag cleared, the owning binder answers the buy with its owned code; the app
        // shows the already-owned message and stores the purchase again.
        setPurchased(false);
        activity.showSettingsFragment();
        idle();
        clickBuy(activity);
        assertTrue(snackbar(activity, R.string.error_purchase_already_owned));
        assertTrue(purchased());
    }

    @Test
    public void adsAreSetUpForFreeUsersOnly() throws Exception {
        startMain(unpaid());
        // One MainActivity start initializes the SDK once and shows the banner.
        assertEquals(1, AppodealRecorder.initialized);
        assertEquals(Boolean.TRUE, AppodealRecorder.bannerShown);
        closeAll();
        // Only checked to be positive, not an exact count.
        assertTrue("closing the main screen destroys them", AppodealRecorder.destroyed > 0);
        start(AlarmActivity.class, alarmScreen(), unpaid());
        // The alarm screen initializes the SDK again and caches one ad for its native slot.
        assertEquals(2, AppodealRecorder.initialized);
        assertEquals("the alarm screen's native slot", 1, AppodealRecorder.cached);
        closeAll();

        // With the flag set and an owning binder, neither screen initializes or caches, so the
        // counts stay at 2 and 1 from above.
        setPurchased(true);
        startMain(new PaidBilling(app, true));
        start(AlarmActivity.class, alarmScreen(), new PaidBilling(app, true));
        assertEquals("bought: no ads set up", 2, AppodealRecorder.initialized);
        assertEquals(1, AppodealRecorder.cached);
    }

    private Event dueEvent() throws Exception {
        Event event = new Event();
        event.setProfile(DatabaseManager.INSTANCE.getHelper().getFirstProfile());
        event.setCategory(DatabaseManager.INSTANCE.getHelper().getCategories().get(0));
        event.setText("Walk");
        // One minute in the past, so the event is already due when the receiver or the alarm
        // screen looks it up.
        event.setSchedule(new Date(System.currentTimeMillis() - 60000));
        event.setShowAlarm(false);
        DatabaseManager.INSTANCE.getHelper().saveEntity(event, Event.class);
        return event;
    }

    private Intent alarmScreen() throws Exception {
        // Event ids travel as a string under the events-ids key.
        return new Intent(app, AlarmActivity.class).putExtra("no_animation", true).putExtra(IntentKeys.instance.getEventsIdsKey(), String.valueOf(dueEvent().getId()));
    }

    private Notification notifyDueEvent() throws Exception {
        Event event = dueEvent();
        // Runs the receiver directly with the new event's id; the notification is then found under
        // that id narrowed to int.
        new NotifyReceiver().onReceive(app, new Intent().putExtra(IntentKeys.instance.getEventsIdsKey(), String.valueOf(event.getId())));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification((int) event.getId());
    }

    private void addProfiles(int count) throws Exception {
        // With the profile the database already holds, four more make five, so the next add is the
        // sixth, as the gate check expects.
        for (int i = 0; i < count; i++) DatabaseManager.INSTANCE.getHelper().saveEntity(new Profile("Pet " + i, "ava_cat.png"), Profile.class);
    }

    @Test
    public void freeUsersMeetTheGates() throws Exception {
        Notification notification = notifyDueEvent();
        // The first action's PendingIntent holds the intent it would send; starting MainActivity
        // with it stands for tapping the action.
        Intent pro = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertTrue(notification.actions[0].title.toString().endsWith("(PRO)"));
        MainActivity activity = start(MainActivity.class, pro, unpaid());
        assertTrue("the PRO action opens the purchase screen", shown(activity) instanceof PurchaseFragment);

        // Going back from PurchaseFragment lands on the menu, which still lists the purchase entry
        // for a free user.
        activity.onBackPressed();
        idle();
        assertNotNull(((NavigationMenuFragment) shown(activity)).findPreference(app.getString(R.string.key_menu_purchase)));

        addProfiles(4);
        activity.replaceFragment(new ProfilesFragment(), false, true, false);
        idle();
        // The add menu item is handed straight to the fragment rather than through a toolbar.
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.edit_add));
        idle();
        assertTrue("a sixth profile needs Pro", shown(activity) instanceof PurchaseFragment);

        activity.replaceFragment(new SettingsFragment(), false, true, false);
        idle();
        SwitchPreferenceCompat upcoming = (SwitchPreferenceCompat) ((SettingsFragment) shown(activity)).findPreference(app.getString(R.string.prefs_key_show_upcoming));
        // For a free user the tap does not turn the switch off: it stays checked, the stored value
        // stays true and the Pro warning shows.
        upcoming.performClick();
        idle();
        assertTrue("show-upcoming stays on", upcoming.isChecked());
        assertTrue(Prefs.INSTANCE.getBoolean2(app, app.getString(R.string.prefs_key_show_upcoming), false));
        assertTrue(snackbar(activity, R.string.warning_pro_feature));
    }

    @Test
    public void paidUsersPassTheGates() throws Exception {
        setPurchased(true);
        Notification notification = notifyDueEvent();
        // With the flag set, the first action has no (PRO) marking and sends the defer action; the
        // second sends complete.
        assertFalse(notification.actions[0].title.toString().endsWith("(PRO)"));
        assertEquals(IntentKeys.instance.getActionDeferKey(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(IntentKeys.instance.getActionCompleteKey(), shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());

        MainActivity activity = startMain(new PaidBilling(app, true));
        openMenu(activity);
        // A paid user's menu has no purchase entry.
        assertNull(((NavigationMenuFragment) shown(activity)).findPreference(app.getString(R.string.key_menu_purchase)));

        addProfiles(4);
        activity.replaceFragment(new ProfilesFragment(), false, true, false);
        idle();
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.edit_add));
        // Adding a sixth profile opens the profile editor instead of the purchase screen.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.replaceFragment(new SettingsFragment(), false, true, false);
        idle();
        SwitchPreferenceCompat upcoming = (SwitchPreferenceCompat) ((SettingsFragment) shown(activity)).findPreference(app.getString(R.string.prefs_key_show_upcoming));
        // Unlike for a free user, the tap flips the stored value to false.
        upcoming.performClick();
        assertFalse("show-upcoming can be turned off", Prefs.INSTANCE.getBoolean2(app, app.getString(R.string.prefs_key_show_upcoming), true));
    }

    @Test
    public void purchaseActivityOnItsOwnBuysAndClosesWithTheResult() {
        // PurchaseActivity hosts PurchaseFragment by itself and runs the same buy flow.
        PurchaseActivity activity = start(PurchaseActivity.class, null, new PaidBilling(app, false));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PurchaseFragment);
        clickBuy(activity);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        idle();
        // After a successful result the activity finishes itself with RESULT_OK, and the purchase
        // is stored as in MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(purchased());
    }
}
