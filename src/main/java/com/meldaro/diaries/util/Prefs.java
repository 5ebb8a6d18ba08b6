/*
 * Typed access to the app's default SharedPreferences. Generic get, put, contains and remove
 * methods take a key string. The named accessors resolve their key from a string resource and then
 * call those generic methods, so every value shares one preferences file. Writes go through apply,
 * which updates the in-memory values at once and saves to disk in the background. The named flag
 * setters only store true; clearing a flag takes putBoolean2 with false or remove2.
 */
package com.meldaro.diaries.util;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.diaries.R;
import com.meldaro.diaries.util.constants.BillingConfig;

public final class Prefs {

    /**
     * Single shared instance with no fields of its own; all data lives in SharedPreferences.
     */
    public static final Prefs INSTANCE = new Prefs();

    private Prefs() {
    }

    /**
     * Each call fetches the default preferences for the context's package; nothing is cached in
     * this object.
     */
    private final SharedPreferences getPrefs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "PreferenceManager.getDef…haredPreferences(context)");
        return preferences;
    }

    /**
     * Returns 1 when no profile has been saved yet.
     */
    public final long getCurrentProfile(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_current_profile);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_current_profile)");
        return this.getLong2(context, key, 1L);
    }

    /**
     * Returns defValue when the key is missing; if a value of another type is stored under the
     * key, SharedPreferences throws ClassCastException.
     */
    public final long getLong2(Context context, String key, long defValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.getPrefs(context).getLong(key, defValue);
    }

    /**
     * Returns defValue, which may be null, when the key is missing.
     */
    public final String getString2(Context context, String key, String defValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.getPrefs(context).getString(key, defValue);
    }

    /**
     * Overwrites any earlier profile id; getCurrentProfile reads the same key.
     */
    public final void setCurrentProfile(Context context, long profileId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_current_profile);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_current_profile)");
        this.putLong2(context, key, profileId);
    }

    /**
     * Tells a stored entry apart from one that would only fall back to a default; DiaryApplication
     * uses this to detect the first run.
     */
    public final boolean contains2(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.getPrefs(context).contains(key);
    }

    /**
     * Same missing-key and type rules as getLong2.
     */
    public final boolean getBoolean2(Context context, String key, boolean defValue) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Afterwards the getters return their defaults and contains2 reports false for the key.
     */
    public final void remove2(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.getPrefs(context).edit().remove(key).apply();
    }

    public final void putLong2(Context context, String key, long value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The value must be non-null; a null throws before anything is written.
     */
    public final void putString2(Context context, String key, String value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.getPrefs(context).edit().putString(key, value).apply();
    }

    public final void putBoolean2(Context context, String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Flags like this one default to false until their setter stores true.
     */
    public final boolean isAlarmTutorialShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_alarm_tutorial_shown);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…key_alarm_tutorial_shown)");
        return this.getBoolean2(context, key, false);
    }

    /**
     * Once this is set, isAlarmTutorialShown returns true until the key is removed or overwritten.
     */
    public final void setAlarmTutorialShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_alarm_tutorial_shown);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…key_alarm_tutorial_shown)");
        this.putBoolean2(context, key, true);
    }

    /**
     * Uses a key separate from the alarm tutorial flag, so the two tutorials are tracked
     * independently.
     */
    public final boolean isTutorialShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_tutorial_shown);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_tutorial_shown)");
        return this.getBoolean2(context, key, false);
    }

    public final void setTutorialShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_tutorial_shown);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_tutorial_shown)");
        this.putBoolean2(context, key, true);
    }

    /**
     * The length is kept as a string: "30" parses to 30, a missing key gives "15" and so 15, and a
     * non-numeric value such as "abc" is caught and also gives 15.
     */
    public final int getDeferLength(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        int deferLength;
        try {
            Prefs prefs = INSTANCE;
            String key = context.getString(R.string.prefs_key_defer_length);
            Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.prefs_key_defer_length)");
            String value = prefs.getString2(context, key, "15");
            // throwNpe raises NullPointerException, which the catch below does not handle.
            if (value == null) {
                Intrinsics.throwNpe();
            }

            deferLength = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            // Logger prints nothing while its debug flag is off, so this failure is silent.
            Logger.INSTANCE.logError(ex, null);
            deferLength = 15;
        }

        return deferLength;
    }

    public final boolean isPurchased(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_purchased);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_purchased)");
        return this.getBoolean2(context, key, false);
    }

    public final boolean isAutoprolongDescriptionClosed(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_autoprolong_description_closed);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…olong_description_closed)");
        return this.getBoolean2(context, key, false);
    }

    /**
     * Stores true, so isAutoprolongDescriptionClosed reports the description as closed on every
     * later call.
     */
    public final void setAutoprolongDescriptionClosed(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_autoprolong_description_closed);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…olong_description_closed)");
        this.putBoolean2(context, key, true);
    }

    public final boolean isNotificationWarningHandled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_notification_warning_handled);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…fication_warning_handled)");
        return this.getBoolean2(context, key, false);
    }

    public final void setNotificationWarningHandled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_notification_warning_handled);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…fication_warning_handled)");
        this.putBoolean2(context, key, true);
    }

    public final boolean isRateHandled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_rate_handled);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_rate_handled)");
        return this.getBoolean2(context, key, false);
    }

    /**
     * Stores true for the rate flag; in this class only putBoolean2 or remove2 can set it back.
     */
    public final void setRateHandled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_rate_handled);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_rate_handled)");
        this.putBoolean2(context, key, true);
    }

    /**
     * Falls back to the default_lang resource when nothing is saved; DiaryApplication only calls
     * this after confirming the key exists.
     */
    public final String getLocale(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String key = context.getString(R.string.key_locale);
        Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.string.key_locale)");
        return this.getString2(context, key, context.getString(R.string.default_lang));
    }

    /**
     * In billing test mode this returns false whatever is stored; otherwise the stored flag
     * decides and defaults to false. DiaryApplication passes the result to analytics at startup.
     */
    public final boolean isHelpDevelopersNeeded(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (BillingConfig.instance.isTestMode()) {
            return false;
        } else {
            String key = context.getString(R.string.prefs_key_help_developers);
            Intrinsics.checkExpressionValueIsNotNull(key, "context.getString(R.stri…refs_key_help_developers)");
            return INSTANCE.getBoolean2(context, key, false);
        }
    }
}
