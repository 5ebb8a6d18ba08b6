/*
 * Drives one banner in MainActivity, notification_warning_layout, for two messages: a warning on
 * devices listed in remote config, and a reminder to rate the app. Loading the class sets up
 * Firebase Remote Config and starts a fetch, and ConfigFetchListener activates the fetched values
 * when the fetch succeeds. showDeviceWarning and showRateReminder fill in the banner's text, icon
 * and click listeners, then expand it. The listener classes in this package then collapse the
 * banner, open the notifications link or show a dialog through the static helpers here. Preference
 * flags set by some of those listeners stop each message once it is marked handled.
 */
package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.TaskExecutor;
import com.meldaro.diaries.util.ViewUtils;
import com.meldaro.diaries.util.constants.BillingConfig;
import com.meldaro.util.NetworkUtils;

import java.util.Calendar;
import java.util.Date;

public final class NotificationWarningManager {
    public static final NotificationWarningManager INSTANCE;
    /**
     * Shared Remote Config instance; getRemoteConfig exposes it so ConfigFetchListener can
     * activate fetched values on it.
     */
    private static final FirebaseRemoteConfig remoteConfig;

    static {
        INSTANCE = new NotificationWarningManager();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode follows the billing test mode. Settings and XML defaults are applied
        // before the fetch, so getString falls back to those defaults until fetched values are
        // activated.
        NotificationWarningManager.remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(BillingConfig.instance.isTestMode()).build());
        NotificationWarningManager.remoteConfig.setDefaults(R.xml.remote_config);
        // The fetch starts once, when the class loads. ConfigFetchListener activates the result
        // only on success, so a failed fetch leaves the values that were already active.
        NotificationWarningManager.remoteConfig.fetch().addOnCompleteListener((OnCompleteListener)ConfigFetchListener.instance);
    }

    private NotificationWarningManager() {
    }

    /**
     * Shown from the warning's close icon. The negative details button opens the notifications
     * link via SettingsClickListener. The positive hide button marks the warning handled and
     * collapses the banner via HideClickListener.
     */
    private final void buildPermissionDialog(final MainActivity mainActivity) {
        new AlertDialog.Builder((Context)mainActivity).setTitle(R.string.notification_warning_dialog_title).setMessage(R.string.notification_warning_dialog).setNegativeButton(R.string.permission_button_details, (DialogInterface.OnClickListener)new SettingsClickListener(mainActivity)).setPositiveButton(R.string.dialog_button_hide, (DialogInterface.OnClickListener)new HideClickListener(mainActivity)).show();
    }

    private final void openSettingsLink(final MainActivity mainActivity) {
        // Passes the notifications problem link resource and the notifications settings group
        // string to TaskExecutor; a banner tap and the dialog's details button both end here.
        TaskExecutor.INSTANCE.openLink((Context)mainActivity, R.string.link_notifications_problem, R.string.settings_group_notifications);
    }

    /**
     * Collapses the banner view through ViewUtils, handing it the action; callers pass NoOpAction
     * or a follow-up such as opening the store.
     */
    private final void showLayout(final Activity activity, final kotlin.jvm.functions.Function0<Unit> action) {
        final ViewUtils instance = ViewUtils.instance;
        final View findViewById = activity.findViewById(R.id.notification_warning_layout);
        // If the activity's layout has no banner view, this check throws IllegalStateException
        // instead of passing null on.
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "activity.notification_warning_layout");
        instance.collapse(findViewById, action);
    }

    /**
     * These static helpers take the manager explicitly, so the listener classes can reach the
     * private methods; the listeners here pass INSTANCE.
     */
    public static final void showWarningLayout(final NotificationWarningManager manager, final Activity activity, final kotlin.jvm.functions.Function0 action) {
        manager.showLayout(activity, action);
    }

    public static final void openNotificationSettings(final NotificationWarningManager manager, final MainActivity mainActivity) {
        manager.openSettingsLink(mainActivity);
    }

    public static final void showPermissionDialog(final NotificationWarningManager manager, final MainActivity mainActivity) {
        manager.buildPermissionDialog(mainActivity);
    }

    public final FirebaseRemoteConfig getRemoteConfig() {
        return NotificationWarningManager.remoteConfig;
    }

    public final void showDeviceWarning(final MainActivity mainActivity) {
        Intrinsics.checkParameterIsNotNull((Object)mainActivity, "activity");
        // Once HideClickListener has marked the warning handled, this method does nothing at all.
        if (!Prefs.INSTANCE.isNotificationWarningHandled((Context)mainActivity)) {
            final String manufacturer = Build.MANUFACTURER;
            final String model = Build.MODEL;
            // The list is one comma-separated string, and entries are neither trimmed nor
            // lowercased. With "huawei,xiaomi", manufacturer "Xiaomi" lowercases to "xiaomi" and
            // matches, while an entry " xiaomi" or "Xiaomi" would not match it.
            final String phones = NotificationWarningManager.remoteConfig.getString("china_phones");
            Intrinsics.checkExpressionValueIsNotNull((Object)phones, "mFirebaseRemoteConfig.getString(\"china_phones\")");
            // The warning is shown when the manufacturer or the model matches an entry of the remote list
            for (String entry : StringsKt.split(phones, new String[] { "," }, false, 0)) {
                // An equality or substring match breaks out of this block to the display code
                // below; an entry that matches neither value continues with the next entry. A null
                // manufacturer goes straight to the model test, and a null model skips the entry.
                matched: {
                    if (manufacturer != null) {
                        final String lowerManufacturer = manufacturer.toLowerCase();
                        Intrinsics.checkExpressionValueIsNotNull((Object)lowerManufacturer, "(this as java.lang.String).toLowerCase()");
                        if (Intrinsics.areEqual((Object)lowerManufacturer, (Object)entry)) {
                            break matched;
                        }
                        // Substring test: the entry "mi" matches the manufacturer "xiaomi", so
                        // short entries match widely.
                        if (StringsKt.contains((CharSequence)lowerManufacturer, (CharSequence)entry, false)) {
                            break matched;
                        }
                    }
                    if (model == null) {
                        continue;
                    }
                    final String lowerModel = model.toLowerCase();
                    Intrinsics.checkExpressionValueIsNotNull((Object)lowerModel, "(this as java.lang.String).toLowerCase()");
                    if (!Intrinsics.areEqual((Object)lowerModel, (Object)entry)) {
                        if (!StringsKt.contains((CharSequence)lowerModel, (CharSequence)entry, false)) {
                            continue;
                        }
                    }
                }
                // The message is "<device label>: <name>\n<warning text>". The name is the
                // manufacturer as reported, in its original case, or the matched entry when the
                // manufacturer is null.
                final Object[] elements = new Object[3];
                elements[0] = mainActivity.getString(R.string.notification_warning_device);
                if (manufacturer != null) {
                    entry = manufacturer;
                }
                elements[1] = entry;
                elements[2] = mainActivity.getString(R.string.notification_warning);
                final String format = String.format("%s: %s\n%s", elements);
                Intrinsics.checkExpressionValueIsNotNull((Object)format, "java.lang.String.format(format, *args)");
                // Views are touched only while the activity is not finishing; otherwise a match
                // changes nothing.
                if (!mainActivity.isFinishing()) {
                    // Fills in the text and icon. A tap on the banner goes to WarningClickListener
                    // (notifications link) and the close icon to WarningCloseListener (permission
                    // dialog). The banner is then expanded.
                    final TextView notification_warning_text = (TextView)mainActivity.findCachedView(R.id.notification_warning_text);
                    Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_text, "activity.notification_warning_text");
                    notification_warning_text.setText((CharSequence)format);
                    ((ImageView)mainActivity.findCachedView(R.id.notification_warning_icon)).setImageResource(R.drawable.icon_notification_warning);
                    ((RelativeLayout)mainActivity.findCachedView(R.id.notification_warning_layout)).setOnClickListener((View.OnClickListener)new WarningClickListener(manufacturer, model, mainActivity));
                    ((ImageView)mainActivity.findCachedView(R.id.notification_warning_close)).setOnClickListener((View.OnClickListener)new WarningCloseListener(manufacturer, model, mainActivity));
                    final View findCachedView = mainActivity.findCachedView(R.id.notification_warning_layout);
                    Intrinsics.checkExpressionValueIsNotNull((Object)findCachedView, "activity.notification_warning_layout");
                    ViewUtils.instance.expand(findCachedView);
                }
            }
        }
    }

    /**
     * The rate reminder stays hidden while rating is handled, while offline, while the activity is
     * finishing, or while the banner is already visible. This way it never
     * replaces a device warning that is on screen.
     */
    public final void showRateReminder(final MainActivity mainActivity) {
        Intrinsics.checkParameterIsNotNull((Object)mainActivity, "activity");
        // Rating is marked handled by RateAcceptListener's final buttons. RateCloseListener does
        // not set it, so closing the reminder does not stop it for good.
        if (!Prefs.INSTANCE.isRateHandled((Context)mainActivity)) {
            if (NetworkUtils.isNetworkAvailable((Context)mainActivity)) {
                if (!mainActivity.isFinishing()) {
                    final RelativeLayout notification_warning_layout = (RelativeLayout)mainActivity.findCachedView(R.id.notification_warning_layout);
                    Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_layout, "activity.notification_warning_layout");
                    if (notification_warning_layout.getVisibility() != View.VISIBLE) {
                        final Prefs prefs = Prefs.INSTANCE;
                        final Context context = (Context)mainActivity;
                        final String string = mainActivity.getString(R.string.key_rate_date);
                        Intrinsics.checkExpressionValueIsNotNull((Object)string, "activity.getString(R.string.key_rate_date)");
                        final Date parse = DateFormatter.INSTANCE.parse(prefs.getString2(context, string, null));
                        // With no parsed date, today's date is stored under key_rate_date and
                        // nothing is shown on this call, which starts the wait.
                        if (parse == null) {
                            final Calendar today = Calendar.getInstance();
                            Intrinsics.checkExpressionValueIsNotNull((Object)today, "Calendar.getInstance()");
                            final Date time = today.getTime();
                            Intrinsics.checkExpressionValueIsNotNull((Object)time, "Calendar.getInstance().time");
                            final String format = DateFormatter.INSTANCE.format(time);
                            Intrinsics.checkExpressionValueIsNotNull((Object)format, "DateUtils.formatSettings\u2026endar.getInstance().time)");
                            prefs.putString2(context, string, format);
                        }
                        else {
                            final Calendar calendar = DateFormatter.INSTANCE.toCalendar(parse);
                            final Calendar today = Calendar.getInstance();
                            Intrinsics.checkExpressionValueIsNotNull((Object)today, "Calendar.getInstance()");
                            final int daysBetween = DateFormatter.INSTANCE.daysBetween(calendar, today);
                            final long recordCount = DatabaseManager.INSTANCE.getHelper().countCompletedEvents();
                            // Both conditions are needed: at least three days since the stored
                            // date and at least five completed events. A date 3 days back with 4
                            // events returns here, with 5 events the banner shows, and a date 2
                            // days back returns whatever the count.
                            if (daysBetween < 3 || recordCount < 5L) {
                                return;
                            }
                            ((RelativeLayout)mainActivity.findCachedView(R.id.notification_warning_layout)).setBackgroundColor(ContextCompat.getColor((Context)mainActivity, R.color.colorAccent));
                            // The banner is repainted in the accent color and given the rate text
                            // and thumb icon. The close icon goes to RateCloseListener, a tap on
                            // the banner goes to RateAcceptListener, and the banner is then
                            // expanded.
                            final TextView notification_warning_text = (TextView)mainActivity.findCachedView(R.id.notification_warning_text);
                            Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_text, "activity.notification_warning_text");
                            notification_warning_text.setText((CharSequence)mainActivity.getString(R.string.dialog_rate_notification));
                            ((ImageView)mainActivity.findCachedView(R.id.notification_warning_icon)).setImageResource(R.drawable.icon_thumb_up);
                            ((ImageView)mainActivity.findCachedView(R.id.notification_warning_close)).setOnClickListener((View.OnClickListener)new RateCloseListener(mainActivity));
                            ((RelativeLayout)mainActivity.findCachedView(R.id.notification_warning_layout)).setOnClickListener((View.OnClickListener)new RateAcceptListener(mainActivity));
                            final View findCachedView = mainActivity.findCachedView(R.id.notification_warning_layout);
                            Intrinsics.checkExpressionValueIsNotNull((Object)findCachedView, "activity.notification_warning_layout");
                            ViewUtils.instance.expand(findCachedView);
                        }
                    }
                }
            }
        }
    }
}
