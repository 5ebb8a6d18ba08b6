/*
 * Stand-in for the azoft CarouselLayoutManager (com.azoft.carousellayoutmanager): shrinks items
 * the further they are from the centre, and draws them in towards it so they stay close together.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float distance = Math.abs(itemPositionToCenterDiff);
        float scale = 1f / (1f + 0.4f * distance);
        // Each item shrinks about its own centre; moving it towards the centre item closes the gap.
        float size = orientation == CarouselLayoutManager.HORIZONTAL ? child.getMeasuredWidth() : child.getMeasuredHeight();
        float shift = -Math.signum(itemPositionToCenterDiff) * size * distance * (1f - scale) / 2f;
        if (orientation == CarouselLayoutManager.HORIZONTAL) {
            return new ItemTransformation(scale, scale, shift, 0);
        }
        return new ItemTransformation(scale, scale, 0, shift);
    }
}
