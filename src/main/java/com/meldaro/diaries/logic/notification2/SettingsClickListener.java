/*
 * Handles the permission dialog's details button by opening the notifications link through
 * NotificationWarningManager, leaving the warning flag unset so the banner can return later.
 */
package com.meldaro.diaries.logic.notification2;

import android.content.DialogInterface;

import com.meldaro.diaries.ui.activities.MainActivity;

final class SettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SettingsClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        NotificationWarningManager.openNotificationSettings(NotificationWarningManager.INSTANCE, this.activity);
    }
}
