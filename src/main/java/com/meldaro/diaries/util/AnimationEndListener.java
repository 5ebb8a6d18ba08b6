/*
 * Adapts a Kotlin no-argument callback to Android's animation listener. It runs the callback when
 * the animation ends and ignores start and repeat events.
 */
package com.meldaro.diaries.util;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {

    /**
     * End listener
     */
    final Function0<Unit> onEnd;

    /**
     * Constructor
     *
     * @param onEnd - onEnd listener
     */
    AnimationEndListener(Function0<Unit> onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The callback's Unit result is discarded.
        onEnd.invoke();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
