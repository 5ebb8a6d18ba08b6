/*
 * Runs the rate reminder's short conversation inside the banner after the user taps it. The first
 * tap asks whether the user likes the app and shows two buttons. Each answer swaps the text and
 * replaces both buttons' click listeners, so what a button does depends on the step reached.
 * Answering no leads to a feedback prompt, and answering yes leads to a store prompt. Every final
 * button marks rating handled and collapses the banner, with a follow-up that opens the feedback
 * screen or the store, or with none.
 */
package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.meldaro.diaries.R;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.fragment.info.FeedbackFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.util.NetworkUtils;

final class RateAcceptListener implements View.OnClickListener {
    /**
     * The activity whose cached banner views every step reads and rewires.
     */
    final MainActivity activity;

    RateAcceptListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Removing the banner's own listener stops further taps from restarting the conversation
        // or resetting the buttons partway through.
        view.setOnClickListener((View.OnClickListener)null);
        final TextView notification_warning_text = (TextView)this.activity.findCachedView(R.id.notification_warning_text);
        Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_text, "activity.notification_warning_text");
        notification_warning_text.setText((CharSequence)this.activity.getString(R.string.dialog_like_app_message));
        // The left button becomes the no answer and is made visible; the right button gets the
        // same treatment further down with yes.
        final TextView notification_button_left = (TextView)this.activity.findCachedView(R.id.notification_button_left);
        Intrinsics.checkExpressionValueIsNotNull((Object)notification_button_left, "activity.notification_button_left");
        notification_button_left.setText((CharSequence)this.activity.getString(R.string.dialog_button_no));
        final TextView notification_button_left2 = (TextView)this.activity.findCachedView(R.id.notification_button_left);
        Intrinsics.checkExpressionValueIsNotNull((Object)notification_button_left2, "activity.notification_button_left");
        notification_button_left2.setVisibility(View.VISIBLE);
        ((TextView)this.activity.findCachedView(R.id.notification_button_left)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // No step: the text becomes the feedback question, and both buttons get new
                // listeners that replace the ones set on the first tap. The button labels stay as
                // they were.
                final TextView notification_warning_text = (TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_warning_text);
                Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_text, "activity.notification_warning_text");
                notification_warning_text.setText((CharSequence)RateAcceptListener.this.activity.getString(R.string.dialog_feedback_message));
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_left)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        // Declining feedback ends the reminder for good and collapses the banner
                        // with no follow-up.
                        Prefs.INSTANCE.setRateHandled((Context)RateAcceptListener.this.activity);
                        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)RateAcceptListener.this.activity, NoOpAction.instance);
                    }
                });
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_right)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        // Accepting feedback ends the reminder and collapses the banner. The
                        // action handed to the collapse selects bottom navigation item 4 and puts
                        // a FeedbackFragment in place.
                        Prefs.INSTANCE.setRateHandled((Context)RateAcceptListener.this.activity);
                        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)RateAcceptListener.this.activity, new kotlin.jvm.functions.Function0() {
                            @Override
                            public final Object invoke() {
                                this.perform();
                                return Unit.INSTANCE;
                            }

                            public final void perform() {
                                final BottomNavigationViewEx bottomNavigationViewEx = (BottomNavigationViewEx)RateAcceptListener.this.activity.findCachedView(R.id.navigation);
                                Intrinsics.checkExpressionValueIsNotNull((Object)bottomNavigationViewEx, "activity.navigation");
                                bottomNavigationViewEx.setCurrentItem(4);
                                RateAcceptListener.this.activity.replaceFragment((Fragment)new FeedbackFragment(), false, true, false);
                            }
                        });
                    }
                });
            }
        });
        // The right button becomes the yes answer and is made visible.
        final TextView notification_button_right = (TextView)this.activity.findCachedView(R.id.notification_button_right);
        Intrinsics.checkExpressionValueIsNotNull((Object)notification_button_right, "activity.notification_button_right");
        notification_button_right.setText((CharSequence)this.activity.getString(R.string.dialog_button_yes));
        final TextView notification_button_right2 = (TextView)this.activity.findCachedView(R.id.notification_button_right);
        Intrinsics.checkExpressionValueIsNotNull((Object)notification_button_right2, "activity.notification_button_right");
        notification_button_right2.setVisibility(View.VISIBLE);
        ((TextView)this.activity.findCachedView(R.id.notification_button_right)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Yes step: the text becomes the rate-the-app question and both buttons are
                // rewired. The right button is also restyled with a white fill and accent-colored
                // text.
                final TextView notification_warning_text = (TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_warning_text);
                Intrinsics.checkExpressionValueIsNotNull((Object)notification_warning_text, "activity.notification_warning_text");
                notification_warning_text.setText((CharSequence)RateAcceptListener.this.activity.getString(R.string.dialog_rate_app_message));
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_left)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        // Declining to rate ends the reminder for good with no follow-up.
                        Prefs.INSTANCE.setRateHandled((Context)RateAcceptListener.this.activity);
                        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)RateAcceptListener.this.activity, NoOpAction.instance);
                    }
                });
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_right)).setBackgroundResource(R.drawable.background_white_fill);
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_right)).setTextColor(ContextCompat.getColor((Context)RateAcceptListener.this.activity, R.color.colorAccent));
                ((TextView)RateAcceptListener.this.activity.findCachedView(R.id.notification_button_right)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        // Agreeing to rate ends the reminder; the action handed to the collapse
                        // calls NetworkUtils.openStore.
                        Prefs.INSTANCE.setRateHandled((Context)RateAcceptListener.this.activity);
                        NotificationWarningManager.showWarningLayout(NotificationWarningManager.INSTANCE, (Activity)RateAcceptListener.this.activity, new kotlin.jvm.functions.Function0() {
                            @Override
                            public final Object invoke() {
                                this.perform();
                                return Unit.INSTANCE;
                            }

                            public final void perform() {
                                NetworkUtils.openStore((Context)RateAcceptListener.this.activity);
                            }
                        });
                    }
                });
            }
        });
    }
}
