/*
 * Lifecycle states of a reminder, each mapped to a string resource that getTitle resolves through
 * the given Context at call time.
 */
package com.meldaro.diaries.entities.enums;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.meldaro.diaries.R;

public enum ReminderStatus {
    Inactive(R.string.reminder_status_inactive),
    Active(R.string.reminder_status_active),
    Completed(R.string.reminder_status_completed),
    Archived(R.string.reminder_status_archived);

    private final int titleId;

    ReminderStatus(int titleId) {
        this.titleId = titleId;
    }

    public final String getTitle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context.getString(this.titleId);
    }

    public final int getTitleId() {
        return this.titleId;
    }

}
