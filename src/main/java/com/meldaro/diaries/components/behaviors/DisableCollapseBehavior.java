/*
 * Keeps an AppBarLayout from moving in response to touch. The drag callback refuses direct drags
 * on the bar itself, and both nested-scroll entry points decline unless allowScroll is set, so
 * scrolling content does not start collapsing or expanding it.
 */
package com.meldaro.diaries.components.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public final class DisableCollapseBehavior extends AppBarLayout.Behavior {

    private boolean allowScroll;

    public DisableCollapseBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Both overloads are overridden so that either nested-scroll entry point is gated. The
        // flag is checked first, so the base class is not consulted when scrolling is off.
        return allowScroll && super.onStartNestedScroll(parent, child, directTargetChild,
                target, nestedScrollAxes, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        return allowScroll && super.onStartNestedScroll(parent, child, directTargetChild,
                target, nestedScrollAxes);
    }

}
