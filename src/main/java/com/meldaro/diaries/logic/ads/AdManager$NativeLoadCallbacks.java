package com.meldaro.diaries.logic.ads;

import kotlin.jvm.internal.Intrinsics;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.meldaro.diaries.util.Logger;

public final class AdManager$NativeLoadCallbacks implements NativeCallbacks {
    final NativeAdViewContentStream nativeView;

    /**
     * Created by showNative when no native ad is ready for this view.
     */
    AdManager$NativeLoadCallbacks(NativeAdViewContentStream nativeAdViewContentStream) {
        this.nativeView = nativeAdViewContentStream;
    }

    public void onNativeClicked(NativeAd nativeAd) {
        Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
        Logger.INSTANCE.log("AdManager: onNativeClicked");
    }

    /**
     * The loader stays installed, so the next successful load still fills this view.
     */
    public void onNativeFailedToLoad() {
        Logger.INSTANCE.log("AdManager: onNativeFailedToLoad");
    }

    /**
     * Shows first, then restores the defaults. If showNative still finds no ad, the loader it
     * installs is overwritten on the next line, and this view is not retried.
     */
    public void onNativeLoaded() {
        Logger.INSTANCE.log("AdManager: onNativeLoaded");
        AdManager.INSTANCE.showNative(this.nativeView);
        Appodeal.setNativeCallbacks(AdManager.getCallbacks(AdManager.INSTANCE));
    }

    public void onNativeShown(NativeAd nativeAd) {
        Intrinsics.checkParameterIsNotNull(nativeAd, "nativeAd");
        Logger.INSTANCE.log("AdManager: onNativeShown");
    }
}
