/*
 * Flashes a view's background from one color to another and back over two 300 ms passes, ending on
 * the first color.
 */
package com.meldaro.util.animation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

public class ColorAnimator {

    private ValueAnimator animator;

    public void animateBackground(final View view, int color1, int color2) {
        animateBackground(view, color1, color2, true);
    }

    public void animateBackground(final View view, int color1, int color2, boolean cancelAnimation) {
        // With cancelAnimation false the old animator keeps running alongside the new one and both
        // write the background, while the field tracks only the newest.
        if (null != animator && cancelAnimation) {
            animator.cancel();
        }

        animator = ValueAnimator.ofObject(new ArgbEvaluator(),
            color1,
            color2);
        animator.setDuration(300);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor(((int) animator.getAnimatedValue()));
            }
        });
        animator.start();
    }

}
