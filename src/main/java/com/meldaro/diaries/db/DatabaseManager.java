/*
 * Keeps one process-wide DatabaseHelper from ORMLite's OpenHelperManager in a static field. init
 * must run before getHelper, and release hands the helper back and clears the field.
 */
package com.meldaro.diaries.db;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public final class DatabaseManager {

    public static final DatabaseManager INSTANCE = new DatabaseManager();

    private DatabaseManager() {
    }

    /**
     * Null before init and after release.
     */
    private static DatabaseHelper helper;

    public final DatabaseHelper getHelper() {
        DatabaseHelper current = helper;
        // Calling getHelper before init or after release throws NullPointerException.
        if (current == null) {
            Intrinsics.throwNpe();
        }

        return current;
    }

    public final void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A second init releases the old helper first, so OpenHelperManager's use count drops
        // before getHelper raises it again.
        if (helper != null) {
            this.release();
        }
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public final void release() {
        OpenHelperManager.releaseHelper();
        helper = (DatabaseHelper) null;
    }

}
