/*
 * Turns an AppBarLayout's vertical offset into EXPANDED, COLLAPSED or IDLE and reports only
 * transitions: onOffsetChanged compares each offset with the bar's total scroll range, stores the
 * new state and calls onStateChanged only when it differs from the last one.
 */
package com.meldaro.diaries.components.appbar;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so a first offset that falls between the two ends produces no callback.
     */
    private State state = State.IDLE;

    // Called when the state of the AppBarLayout changes
    // Will be called with either EXPANDED, COLLAPSED or IDLE
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (state != State.EXPANDED) {
                state = State.EXPANDED;
                onStateChanged(appBarLayout, state);
            }
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                state = State.COLLAPSED;
                onStateChanged(appBarLayout, state);
            }
        } else {
            if (state != State.IDLE) {
                state = State.IDLE;
                onStateChanged(appBarLayout, state);
            }
        }
    }

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
