/*
 * Handles a tap on the device warning banner by opening the notifications link through
 * NotificationWarningManager; this listener neither collapses the banner nor marks the warning
 * handled.
 */
package com.meldaro.diaries.logic.notification2;

import android.view.View;

import com.meldaro.diaries.ui.activities.MainActivity;

final class WarningClickListener implements View.OnClickListener {
    final MainActivity activity;
    final String manufacturer;
    final String model;

    WarningClickListener(final String manufacturer, final String model, final MainActivity activity) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        NotificationWarningManager.openNotificationSettings(NotificationWarningManager.INSTANCE, this.activity);
    }
}
