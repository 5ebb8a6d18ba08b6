package com.meldaro.diaries.logic.ads;

import kotlin.jvm.internal.Intrinsics;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.meldaro.diaries.util.Logger;

/**
 * Installed by initialize and restored after a pending load. It only logs, so a loaded ad waits
 * until showNative is called.
 */
public final class AdManager$DefaultNativeCallbacks implements NativeCallbacks {
    AdManager$DefaultNativeCallbacks() {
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
