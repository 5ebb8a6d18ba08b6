package com.meldaro.diaries.util;

import a.e.a.a_2;
import a.h_2;

import android.view.animation.Animation;

/**
 * Forwards only the end of an animation to onEnd. Start and repeat are ignored, and onEnd is
 * called without a null check.
 */
public final class AnimationEndListener implements Animation.AnimationListener {

    /**
     * End listener
     */
    final a_2<h_2> onEnd;

    /**
     * Constructor
     *
     * @param onEnd - onEnd listener
     */
    AnimationEndListener(a_2<h_2> onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onEnd.a();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
