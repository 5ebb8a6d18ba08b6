/*
 * Process-wide singleton that drives the Appodeal SDK for banner and native ads. Two static flags
 * are shared by every caller. initialize configures and starts the SDK only when nothing is
 * purchased and ads are not disabled. Every other method does nothing until that has set
 * initialized, and destroy clears it again. For native ads, showNative binds a cached ad when one
 * is ready. Otherwise it installs NativeLoadCallbacks, whose onNativeLoaded retries showNative and
 * then restores the default callbacks.
 */
package com.meldaro.diaries.logic.ads;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.appodeal.ads.utils.Log;
import com.meldaro.diaries.R;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.BillingConfig;

import java.util.List;

public final class AdManager {
    /**
     * Set only by initialize and cleared by destroy; every other method checks it and does nothing
     * while it is false.
     */
    private static boolean initialized;
    /**
     * Read only in initialize, so changing it later has no effect until destroy and a fresh
     * initialize.
     */
    private static boolean adsDisabled;
    public static final AdManager INSTANCE = new AdManager();

    /**
     * Each name is passed to Appodeal.disableNetwork during initialize, before Appodeal.initialize
     * runs.
     */
    private static final List<String> disabledNetworks = CollectionsKt.listOf("adcolony", "avocarrot", "chartboost", "flurry", "ogury", "pubnative", "mobvista", "tapjoy", "mmedia", "startapp", "unity_ads", "vungle");
    /**
     * Logging-only callbacks installed at initialize and reinstalled once a waiting native load
     * completes.
     */
    private static final DefaultNativeCallbacks nativeCallbacks;

    private AdManager() {

    }

    public final void initialize(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Logger.INSTANCE.log("AdManager onCreate " + initialized);
        // A purchase or the disabled flag skips all setup and leaves initialized false. The
        // initialized flag is not checked here, so a repeat call runs the setup again.
        if (!Prefs.INSTANCE.isPurchased(activity) && !adsDisabled) {
            Appodeal.disableLocationPermissionCheck();
            Appodeal.disableWriteExternalStoragePermissionCheck();
            for (String network : disabledNetworks) {
                Appodeal.disableNetwork(activity, network);
            }
            Appodeal.setBannerViewId(R.id.appodeal_banner_view);
            // Test mode in BillingConfig turns on Appodeal testing and debug logging; otherwise
            // logging is off.
            Appodeal.setTesting(BillingConfig.instance.isTestMode());
            Appodeal.setLogLevel(BillingConfig.instance.isTestMode() ? Log.LogLevel.debug : Log.LogLevel.none);
            // Turns off automatic caching for the same ad type that cacheNative caches and destroy
            // tears down.
            Appodeal.setAutoCache(512, false);
            Appodeal.setNativeCallbacks(nativeCallbacks);
            Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 576);
            initialized = true;
            Logger.INSTANCE.log("AdManager initialized");
        }
    }

    public final void showNative(NativeAdViewContentStream nativeView) {
        Intrinsics.checkParameterIsNotNull(nativeView, "nativeView");
        Logger.INSTANCE.log("AdManager showNative " + initialized);
        if (initialized) {
            // Asks for at most one ad; when one is ready it is bound to the view and the default
            // callbacks stay in place.
            List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
            if (nativeAds != null && !nativeAds.isEmpty()) {
                Logger.INSTANCE.log("AdManager: has native ads");
                nativeView.setNativeAd(nativeAds.get(0));
                return;
            }
            Logger.INSTANCE.log("AdManager: no native ads");
            // Only one view can wait at a time: a second call before a load replaces the pending
            // view with its own.
            Appodeal.setNativeCallbacks(new NativeLoadCallbacks(nativeView));
        }
    }

    public final void setAdsDisabled(boolean disabled) {
        adsDisabled = disabled;
    }

    public final void resume(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        if (initialized) {
            // Uses the same ad type that showBanner and hideBanner pass.
            Appodeal.onResume(activity, 64);
        }
    }

    public final void showBanner(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Logger.INSTANCE.log("AdManager showBanner " + initialized);
        if (initialized) {
            Appodeal.show(activity, 64);
        }
    }

    public final void hideBanner(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        if (initialized) {
            Appodeal.hide(activity, 64);
        }
    }

    public final void destroy(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Logger.INSTANCE.log("AdManager onDestroy " + initialized);
        // Torn down whenever it was initialized, also when ads were disabled since.
        if (initialized) {
            // Destroys both ad types this class uses. Clearing the flag afterwards turns later
            // calls into no-ops until initialize runs again.
            Appodeal.destroy(64);
            Appodeal.destroy(512);
            initialized = false;
        }
    }

    public final void cacheNative(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Logger.INSTANCE.log("AdManager cacheNative " + initialized);
        if (initialized) {
            // Starts loading a native ad into the cache, where a later showNative call or the load
            // callbacks pick it up.
            Appodeal.cache(activity, 512);
        }
    }

    static {
        nativeCallbacks = new DefaultNativeCallbacks();
    }

    /**
     * Only logs each event; in place whenever no view is waiting for a native ad.
     */
    public static final class DefaultNativeCallbacks implements NativeCallbacks {
        DefaultNativeCallbacks() {
        }

        public void onNativeClicked(NativeAd nativeAd) {
            Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
            Logger.INSTANCE.log("AdManager: onNativeClicked");
        }

        public void onNativeFailedToLoad() {
            Logger.INSTANCE.log("AdManager: onNativeFailedToLoad");
        }

        public void onNativeLoaded() {
            Logger.INSTANCE.log("AdManager: onNativeLoaded");
        }

        public void onNativeShown(NativeAd nativeAd) {
            Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
            Logger.INSTANCE.log("AdManager: onNativeShown");
        }
    }

    public static final class NativeLoadCallbacks implements NativeCallbacks {
        final NativeAdViewContentStream nativeView;

        NativeLoadCallbacks(NativeAdViewContentStream nativeAdViewContentStream) {
            this.nativeView = nativeAdViewContentStream;
        }

        public void onNativeClicked(NativeAd nativeAd) {
            Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
            Logger.INSTANCE.log("AdManager: onNativeClicked");
        }

        /**
         * A failed load leaves these callbacks installed, so the view keeps waiting for a later
         * load.
         */
        public void onNativeFailedToLoad() {
            Logger.INSTANCE.log("AdManager: onNativeFailedToLoad");
        }

        public void onNativeLoaded() {
            Logger.INSTANCE.log("AdManager: onNativeLoaded");
            // Retries showNative for the waiting view, then restores the shared default callbacks
            // so later loads only log.
            AdManager.INSTANCE.showNative(this.nativeView);
            Appodeal.setNativeCallbacks(nativeCallbacks);
        }

        public void onNativeShown(NativeAd nativeAd) {
            Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
            Logger.INSTANCE.log("AdManager: onNativeShown");
        }
    }
}
