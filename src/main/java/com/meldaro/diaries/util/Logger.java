package com.meldaro.diaries.util;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class Logger {

    /**
     * This is a constant false, so log and logError never output anything.
     */
    private static final boolean DEBUG_ENABLED = false;

    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    /**
     * Bit 2 of mask means the message was omitted and defaults to null; callers pass 2.
     */
    public static void logError$default(Logger logger, Throwable throwable, String compileMessage, int mask, Object marker) {
        logger.logError(throwable, (mask & 2) != 0 ? (String) null : compileMessage);
    }

    public final void log(String message) {
        if (DEBUG_ENABLED) {
            Log.e("Diaries", message == null ? "Message is null" : message);
        }
    }

    public final void logError(Throwable throwable, String compileMessage) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        if (DEBUG_ENABLED) {
            if (compileMessage != null) {
                log(compileMessage);
                Unit unit = Unit.INSTANCE;
            }

            throwable.printStackTrace();
        }
    }
}
