/*
 * Robolectric tests that drive MainActivity's warning banner, the push-message service and the
 * help-developers setting, then check views, preferences, started intents and notifications. Tests
 * that need the screen go through startMain, which registers a binder from BillingServiceStandIn
 * for the billing bind intent before the activity is set up and then runs the main looper forward.
 * Helpers seed completed events and a backdated rate date so the rate prompt's conditions can be
 * met one at a time. AsyncTasks run inline for the whole test, and AnalyticsRecorder captures the
 * analytics collection flag the app sets.
 */
package com.meldaro.diaries.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.logic.notification.FBMessagingService;
import com.meldaro.diaries.logic.notification2.NotificationWarningManager;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.WebActivity;
import com.meldaro.diaries.ui.fragment.info.FeedbackFragment;
import com.meldaro.diaries.ui.fragment.info.SettingsFragment;
import com.meldaro.diaries.util.DateFormatter;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Date;

/** The banner under the main screen (device warning, rate prompt), push messages and the analytics opt-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BannersTest.AnalyticsRecorder.class, instrumentedPackages = "com.google.firebase.analytics")
public class BannersTest {

    /**
     * Robolectric's application for the current test, used for strings, preferences, system
     * services and checks on started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startMain; tearDown checks it for null because the push test never starts an
     * activity.
     */
    private ActivityController<MainActivity> controller;

    /** Keeps the last collection flag the app gave analytics (the stand-in keeps it to itself). */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsRecorder {
        /**
         * Static so the test can read it without holding the FirebaseAnalytics instance; boxed so
         * it stays null until the app makes a call.
         */
        static Boolean enabled;
        /**
         * Replaces the real method, so each call only records the value.
         */
        @Implementation public void setAnalyticsCollectionEnabled(boolean value) { enabled = value; }
    }

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so database work finishes within the
        // click or idle that triggers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored before any activity is built, so MainActivity is created with the tutorial
        // already marked shown.
        Prefs.INSTANCE.setTutorialShown(app);
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle before the next test; the executor override is then
        // cleared so later code gets the default executor.
        if (controller != null) controller.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private MainActivity startMain() {
        // The shadow application matches bindService calls against this intent's action and
        // package and connects them to the given component and binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), new BillingServiceStandIn().onBind(bind));
        // setup() runs create, start, post-create, resume and visible, so the binding above must
        // already be registered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task posted within that time,
        // so short delays in the banner code have elapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Clicks and then idles, so posted UI updates have run before the caller checks the screen.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The banner counts as shown only when its layout is VISIBLE; INVISIBLE and GONE both read as
     * hidden.
     */
    private static boolean bannerShown(MainActivity activity) {
        return activity.findViewById(R.id.notification_warning_layout).getVisibility() == View.VISIBLE;
    }

    private Intent nextStarted() {
        // Removes one recorded activity start and returns it, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertHelpPageOpened() {
        // Consumes one started intent, so each action that opens the help page must be checked
        // once, in order.
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(app.getString(R.string.link_notifications_problem), web.getStringExtra(IntentKeys.instance.getWebLinkKey()));
    }

    /**
     * Takes the most recently shown dialog, which must be an AlertDialog, presses the given button
     * and lets the result run.
     */
    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void deviceWarningForAMatchingManufacturerOpensHelpAndHidesForGood() {
        // The banner text is the device warning string, then ': ', the manufacturer and a newline,
        // followed by further text the test does not check.
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity activity = startMain();
        assertTrue(bannerShown(activity));
        assertTrue(text(activity, R.id.notification_warning_text).startsWith(app.getString(R.string.notification_warning_device) + ": Xiaomi\n"));
        // Tapping the banner body opens the help page without hiding the banner.
        click(activity, R.id.notification_warning_layout);
        assertHelpPageOpened();

        // Close asks through a dialog; its negative button opens the same help page and keeps the
        // banner.
        click(activity, R.id.notification_warning_close);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertHelpPageOpened();
        assertTrue("Details leaves the banner", bannerShown(activity));

        // The positive button hides the banner and stores the handled flag, which
        // showDeviceWarning checks, so a later call keeps it hidden.
        click(activity, R.id.notification_warning_close);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(bannerShown(activity));
        assertTrue(Prefs.INSTANCE.isNotificationWarningHandled(app));
        NotificationWarningManager.INSTANCE.showDeviceWarning(activity);
        assertFalse("hidden for good", bannerShown(activity));
    }

    @Test
    public void deviceWarningMatchesTheModelToo() {
        // The manufacturer alone does not match; the model string triggers the warning, and the
        // text still names the manufacturer.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("ZTE Blade A5");
        MainActivity activity = startMain();
        assertTrue(bannerShown(activity));
        assertTrue(text(activity, R.id.notification_warning_text).contains(": Acme\n"));
    }

    @Test
    public void noDeviceWarningForANonMatchingDevice() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 3");
        assertFalse(bannerShown(startMain()));
    }

    /**
     * Saves count events for the first profile and first category, each scheduled now and marked
     * Completed; the rate prompt counts them, refusing four and accepting five.
     */
    private void completedEvents(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Event event = new Event();
            event.setProfile(DatabaseManager.INSTANCE.getHelper().getFirstProfile());
            event.setCategory(DatabaseManager.INSTANCE.getHelper().getCategories().get(0));
            event.setSchedule(new Date());
            event.setStatus(EventStatus.Completed);
            DatabaseManager.INSTANCE.getHelper().saveEntity(event, Event.class);
        }
    }

    private void rateDateDaysAgo(int days) {
        // Backdates the stored rate date by whole days in milliseconds; the long literal keeps the
        // product from overflowing, e.g. 25 days is 2,160,000,000 ms, above Integer.MAX_VALUE,
        // while 3 days is 259,200,000 ms.
        Prefs.INSTANCE.putString2(app, app.getString(R.string.key_rate_date), DateFormatter.INSTANCE.format(new Date(System.currentTimeMillis() - days * 86400000L)));
    }

    private String rateDate() {
        // Null when the key is absent, which is how a restarted wait shows.
        return Prefs.INSTANCE.getString2(app, app.getString(R.string.key_rate_date), null);
    }

    @Test
    public void rateBannerWaitsForItsDaysRecordsAndNetwork() throws Exception {
        MainActivity activity = startMain();
        // The first launch stores a rate date instead of showing the prompt.
        assertNotNull("the first launch starts the wait", rateDate());
        assertFalse(bannerShown(activity));
        // Each showRateReminder call rechecks the conditions: this one lacks a fifth record, the
        // next has five records but only two days.
        completedEvents(4);
        rateDateDaysAgo(3);
        NotificationWarningManager.INSTANCE.showRateReminder(activity);
        assertFalse("four records are too few", bannerShown(activity));
        completedEvents(1);
        rateDateDaysAgo(2);
        NotificationWarningManager.INSTANCE.showRateReminder(activity);
        assertFalse("two days are too few", bannerShown(activity));
        rateDateDaysAgo(3);
        // The active network is kept so it can be restored; setting it to null makes the device
        // look offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NotificationWarningManager.INSTANCE.showRateReminder(activity);
        assertFalse("offline", bannerShown(activity));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With five records, a three-day-old date and a network, the prompt shows its first
        // question.
        NotificationWarningManager.INSTANCE.showRateReminder(activity);
        assertTrue(bannerShown(activity));
        assertEquals(app.getString(R.string.dialog_rate_notification), text(activity, R.id.notification_warning_text));
    }

    private MainActivity rateBanner() throws Exception {
        // Seeds five completed records and a three-day-old date before launch, so the prompt shows
        // as soon as MainActivity starts.
        completedEvents(5);
        rateDateDaysAgo(3);
        MainActivity activity = startMain();
        assertTrue(bannerShown(activity));
        return activity;
    }

    /** Shows the prompt again on the same screen, as a later launch would. */
    private void again(MainActivity activity) {
        // Clears the answered flag so showRateReminder shows the prompt again; the rate date and
        // records stay in place.
        Prefs.INSTANCE.remove2(app, app.getString(R.string.key_rate_handled));
        NotificationWarningManager.INSTANCE.showRateReminder(activity);
        idle();
        assertTrue(bannerShown(activity));
    }

    @Test
    public void rateBannerLikeAndRateOpensTheStore() throws Exception {
        MainActivity activity = rateBanner();
        // Tapping the banner starts a chain of questions answered by the right and left buttons;
        // right twice leads to the store.
        click(activity, R.id.notification_warning_layout);
        assertEquals(app.getString(R.string.dialog_like_app_message), text(activity, R.id.notification_warning_text));
        click(activity, R.id.notification_button_right);
        assertEquals(app.getString(R.string.dialog_rate_app_message), text(activity, R.id.notification_warning_text));
        click(activity, R.id.notification_button_right);
        assertFalse(bannerShown(activity));
        assertTrue(Prefs.INSTANCE.isRateHandled(app));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A second round that declines rating hides the banner and sets the flag too, but starts
        // nothing; the store intent was consumed above, so null proves there is no new start.
        again(activity);
        click(activity, R.id.notification_warning_layout);
        click(activity, R.id.notification_button_right);
        click(activity, R.id.notification_button_left);
        assertFalse("not rating ends the prompt", bannerShown(activity));
        assertTrue(Prefs.INSTANCE.isRateHandled(app));
        assertNull(nextStarted());
    }

    @Test
    public void rateBannerDislikeOffersFeedbackAndCloseRestartsTheWait() throws Exception {
        MainActivity activity = rateBanner();
        click(activity, R.id.notification_warning_layout);
        // Left on the first question leads to the feedback question; right there puts
        // FeedbackFragment in the container.
        click(activity, R.id.notification_button_left);
        assertEquals(app.getString(R.string.dialog_feedback_message), text(activity, R.id.notification_warning_text));
        click(activity, R.id.notification_button_right);
        assertFalse(bannerShown(activity));
        assertTrue(Prefs.INSTANCE.isRateHandled(app));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedbackFragment);

        again(activity);
        click(activity, R.id.notification_warning_layout);
        click(activity, R.id.notification_button_left);
        // Declining feedback also counts as an answer and sets the handled flag.
        click(activity, R.id.notification_button_left);
        assertFalse(bannerShown(activity));
        assertTrue(Prefs.INSTANCE.isRateHandled(app));

        again(activity);
        // The close button hides the prompt without setting the handled flag and removes the
        // stored rate date, so the wait starts from scratch.
        click(activity, R.id.notification_warning_close);
        assertFalse(bannerShown(activity));
        assertFalse("closing is no answer", Prefs.INSTANCE.isRateHandled(app));
        assertNull("the wait starts over", rateDate());
    }

    @Test
    public void pushMessageWithABodyIsPostedOnThePushChannel() {
        // Creates the messaging service through Robolectric's service lifecycle so
        // onMessageReceived can be called directly.
        FBMessagingService service = Robolectric.setupService(FBMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without a notification body posts nothing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle data = new Bundle();
        // Key under which RemoteMessage reads the notification body.
        data.putString("gcm.notification.body", "New stickers are in");
        service.onMessageReceived(new RemoteMessage(data));
        // The push notification is looked up under this fixed id, not one derived from the
        // message.
        Notification notification = shadowOf(manager).getNotification(Integer.MAX_VALUE - 1);
        assertEquals(app.getString(R.string.channel_push), notification.getChannelId());
        assertEquals("New stickers are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent of the notification targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void analyticsFollowsTheHelpDevelopersChoice() {
        // Checked before any activity starts, so the false flag comes from application startup,
        // which Robolectric runs before each test.
        assertEquals("off from the start", Boolean.FALSE, AnalyticsRecorder.enabled);
        MainActivity activity = startMain();
        activity.replaceFragment(new SettingsFragment(), false, true, false);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Preference help = settings.findPreference(app.getString(R.string.prefs_key_help_developers));
        // callChangeListener returns true only when the listener accepts the value; the recorder
        // then shows that the value reached analytics.
        assertTrue(help.callChangeListener(true));
        assertEquals(Boolean.TRUE, AnalyticsRecorder.enabled);
        help.callChangeListener(false);
        assertEquals(Boolean.FALSE, AnalyticsRecorder.enabled);
    }
}
