/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads): callbacks for native ad events. The stand-in
 * SDK loads no ads, so it never calls them.
 */
package com.appodeal.ads;

public interface NativeCallbacks {

    void onNativeLoaded();

    void onNativeFailedToLoad();

    void onNativeShown(NativeAd nativeAd);

    void onNativeClicked(NativeAd nativeAd);
}
