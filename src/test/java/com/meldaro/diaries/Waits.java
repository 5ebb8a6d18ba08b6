package com.meldaro.diaries;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that the app does off the main thread (AsyncLayoutInflater, AsyncTask on the
 * thread pool): runs the main looper, without moving its clock, until the condition holds, and
 * fails after a bound, so a slow machine only makes the wait longer.
 */
public final class Waits {

    private static final long BOUND_MILLIS = 30_000;

    private Waits() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
