/*
 * Handles the rate reminder's close icon: it collapses the banner and, through the action handed
 * to the collapse, removes the stored rate date.
 */
package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meldaro.diaries.R;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.util.Prefs;

final class RateCloseListener implements View.OnClickListener {
    final MainActivity activity;

    RateCloseListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Rating is not marked handled here, so the reminder stays active; removing the date drops
        // the starting point of its three-day wait.
        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)this.activity, new kotlin.jvm.functions.Function0() {
            @Override
            public final Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                final Prefs instance = Prefs.INSTANCE;
                final Context context = (Context)RateCloseListener.this.activity;
                final String string = RateCloseListener.this.activity.getString(R.string.key_rate_date);
                Intrinsics.checkExpressionValueIsNotNull((Object)string, "activity.getString(R.string.key_rate_date)");
                // remove2 deletes the preference under key_rate_date, the same key that
                // showRateReminder reads and writes.
                instance.remove2(context, string);
            }
        });
    }
}
