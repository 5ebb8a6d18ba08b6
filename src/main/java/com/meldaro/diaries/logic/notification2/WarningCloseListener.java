/*
 * Handles the device warning's close icon by opening the permission dialog instead of closing the
 * banner directly; the dialog's hide button is what collapses the banner and marks the warning
 * handled.
 */
package com.meldaro.diaries.logic.notification2;

import android.view.View;

import com.meldaro.diaries.ui.activities.MainActivity;

final class WarningCloseListener implements View.OnClickListener {
    final MainActivity activity;
    final String manufacturer;
    final String model;

    WarningCloseListener(final String manufacturer, final String model, final MainActivity activity) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        NotificationWarningManager.showPermissionDialog(NotificationWarningManager.INSTANCE, this.activity);
    }
}
