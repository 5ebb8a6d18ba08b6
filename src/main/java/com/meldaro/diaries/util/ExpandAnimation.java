package com.meldaro.diaries.util;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Base Expand anim
 */
public final class ExpandAnimation extends Animation {

    /**
     * Use match_parent as a target height
     */
    final boolean matchParent;

    /**
     * Expanded view
     */
    final View view;

    /**
     * Height to expand
     */
    final int targetHeight;

    /**
     * Constructor
     *
     * @param view                 - expanded view
     * @param matchParent          - use match_parent as target height
     * @param targetHeight         - expanded view height
     */
    ExpandAnimation(View view, boolean matchParent, int targetHeight) {
        this.view = view;
        this.matchParent = matchParent;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Until the last frame the height grows linearly from 0: a target of 300 at time 0.5 gives
        // 150. The last frame sets MATCH_PARENT or WRAP_CONTENT instead of the measured pixels, so
        // the view keeps resizing with its content afterwards.
        view.getLayoutParams().height = interpolatedTime == 1
                ? matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT
                : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
