/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads): accepts the app's set-up calls and shows no
 * ads; no ad is ever loaded, cached or shown.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
    }

    public static void cache(Activity activity, int adTypes) {
    }

    /** No ad is ever loaded, so the list is always empty. */
    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static void destroy(int adTypes) {
    }
}
