/*
 * Switches crash reporting and Firebase Analytics collection together from one flag, through the
 * shared instance's setCollectionEnabled, which sets up Crashlytics first and then Firebase
 * Analytics.
 */
package com.meldaro.diaries.logic.analytics;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsInitializer {
    public static final AnalyticsInitializer instance;

    static {
        instance = new AnalyticsInitializer();
    }

    private AnalyticsInitializer() {
    }

    /**
     * Only the first call in a process builds Fabric, so that call's flag decides whether the
     * Crashlytics core is disabled; later calls leave Crashlytics as it was.
     */
    private final void initCrashlytics(final Context context, final boolean enabled) {
        if (!io.fabric.sdk.android.Fabric.isInitialized()) {
            io.fabric.sdk.android.Fabric.with(context, new io.fabric.sdk.android.Kit[] { new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(!enabled).build()).build() });
        }
    }

    public final void setCollectionEnabled(final Context context, final boolean enabled) {
        Intrinsics.checkParameterIsNotNull((Object)context, "context");
        this.initCrashlytics(context, enabled);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }
}
