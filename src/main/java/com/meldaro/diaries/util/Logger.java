/*
 * Debug logging to Android's error log under the tag "Diaries" that only writes while
 * DEBUG_ENABLED is true; with it false, as here, both methods print nothing.
 */
package com.meldaro.diaries.util;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class Logger {

    private static final boolean DEBUG_ENABLED = false;

    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public final void log(String message) {
        if (DEBUG_ENABLED) {
            Log.e("Diaries", message == null ? "Message is null" : message);
        }
    }

    /**
     * The throwable is checked for null before the flag, so a null still throws even with logging
     * off.
     */
    public final void logError(Throwable throwable, String message) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        if (DEBUG_ENABLED) {
            if (message != null) {
                log(message);
            }

            throwable.printStackTrace();
        }
    }
}
