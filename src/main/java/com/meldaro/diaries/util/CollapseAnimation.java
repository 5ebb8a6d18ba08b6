/*
 * Shrinks a view's layout height linearly from its starting height toward zero, then hides it with
 * GONE on the final frame.
 */
package com.meldaro.diaries.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation which collapses view
 */
public final class CollapseAnimation extends Animation {

    /**
     * Collapsed view
     */
    final View view;

    /**
     * Collapsed view height
     */
    final int startHeight;

    /**
     * Constructor
     *
     * @param view                 - collapsed view
     * @param targetHeight         - collapsed view height
     */
    CollapseAnimation(View view, int targetHeight) {
        this.view = view;
        this.startHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // On the last frame the view is taken out of layout instead of being sized to zero, so its
        // layout height keeps the last intermediate value.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // For example, startHeight 200 at time 0.25 gives 200 - 50 = 150.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
