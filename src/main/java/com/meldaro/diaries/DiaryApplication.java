/*
 * Sets up process-wide state when the app starts. It records the first launch date once, applies
 * the stored or detected interface language, and turns analytics collection on or off from the
 * user's preference. It then opens the database and schedules background tasks. Preferences are
 * read and written through Prefs under keys taken from string resources. The same locale routine
 * runs again whenever the system configuration changes, so the chosen language is applied again,
 * and the database opened in onCreate is released in onTerminate.
 */
package com.meldaro.diaries;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.meldaro.util.LocaleUtils;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.logic.analytics.AnalyticsInitializer;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.TaskExecutor;

import java.util.Calendar;
import java.util.Date;

public final class DiaryApplication extends MultiDexApplication {

    /**
     * Stores the current date, formatted by DateFormatter, under the first-start key only when
     * that key is absent, so later launches keep the original date.
     */
    private final void initFirstStart() {
        Prefs prefs = Prefs.INSTANCE;
        Context context = this;
        String string = getString(R.string.key_first_start);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.key_first_start)");

        if (!prefs.contains2(context, string)) {
            Calendar instance = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "Calendar.getInstance()");
            Date time = instance.getTime();
            Intrinsics.checkExpressionValueIsNotNull(time, "Calendar.getInstance().time");
            String format = DateFormatter.INSTANCE.format(time);
            Intrinsics.checkExpressionValueIsNotNull(format, "DateUtils.formatSettings…endar.getInstance().time)");
            prefs.putString2(context, string, format);
        }
    }

    private final void initLocale(Context context) {
        String currentLang;
        Prefs prefs = Prefs.INSTANCE;
        String string = context.getString(R.string.key_locale);
        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.key_locale)");

        // On the first run the language is detected from the device locale and saved, so later
        // runs use the saved choice even if the device language changes.
        if (!prefs.contains2(context, string)) {
            currentLang = LocaleUtils.initLocale(context, R.array.lang_codes, context.getString(R.string.default_lang));
            Intrinsics.checkExpressionValueIsNotNull(currentLang, "LocaleUtils.initLocale(c…g(R.string.default_lang))");
            prefs.putString2(context, string, currentLang);
        } else {
            // The key exists in this branch, so the stored string is returned rather than the
            // default_lang fallback inside getLocale.
            currentLang = Prefs.INSTANCE.getLocale(context);

            if (currentLang == null) {
                Intrinsics.throwNpe();
            }
        }

        LocaleUtils.setLocale(context, currentLang);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
        // Applies the saved language again on top of the new configuration the system delivers.
        initLocale(applicationContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initFirstStart();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
        initLocale(applicationContext);
        AnalyticsInitializer.instance.setCollectionEnabled(this, Prefs.INSTANCE.isHelpDevelopersNeeded(this));
        DatabaseManager.INSTANCE.init(getApplicationContext());
        TaskExecutor.INSTANCE.scheduleTasks(this);
    }

    @Override
    public void onTerminate() {
        DatabaseManager.INSTANCE.release();
        super.onTerminate();
    }
}
