/*
 * Handles the permission dialog's hide button: it records that the notification warning was dealt
 * with, then collapses the warning banner with an action that does nothing.
 */
package com.meldaro.diaries.logic.notification2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.util.Prefs;

final class HideClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    HideClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The flag is saved first so that later showDeviceWarning calls skip the banner entirely.
        Prefs.INSTANCE.setNotificationWarningHandled((Context)this.activity);
        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)this.activity, NoOpAction.instance);
    }
}
