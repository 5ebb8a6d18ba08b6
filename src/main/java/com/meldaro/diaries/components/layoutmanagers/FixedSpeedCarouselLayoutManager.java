/*
 * Carousel layout manager whose smoothScrollToPosition uses its own LinearSmoothScroller. The
 * scroll distance for the target view comes from the carousel's offset for that view on the axis
 * it scrolls. The speed depends only on screen density, so the time per pixel stays the same
 * whatever the distance.
 */
package com.meldaro.diaries.components.layoutmanagers;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FixedSpeedCarouselLayoutManager extends CarouselLayoutManager {

    public FixedSpeedCarouselLayoutManager(final int orientation, final boolean reverseLayout) {
        super(orientation, reverseLayout);
    }

    // reverseLayout falls back to false when bit 2 of the mask is set
    public FixedSpeedCarouselLayoutManager(int orientation, boolean reverseLayout, int mask, DefaultConstructorMarker marker) {
        // The marker argument is never read, and orientation passes through unchanged.
        this(orientation, (mask & 2) != 0 ? false : reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(state, "state");

        final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                // Only the axis the layout can scroll on gets a distance and the other returns 0.
                // snapPreference is ignored, because the distance comes wholly from
                // getOffsetForCurrentView.
                return FixedSpeedCarouselLayoutManager.this.canScrollHorizontally()
                        ? FixedSpeedCarouselLayoutManager.this.getOffsetForCurrentView(view) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                return FixedSpeedCarouselLayoutManager.this.canScrollVertically()
                        ? FixedSpeedCarouselLayoutManager.this.getOffsetForCurrentView(view) : 0;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // A null DisplayMetrics throws NullPointerException through throwNpe; otherwise
                // the int density is boxed only for this check.
                Integer densityDpi = displayMetrics != null ? displayMetrics.densityDpi : null;
                if (densityDpi == null) {
                    Intrinsics.throwNpe();
                }
                // Milliseconds per pixel: at densityDpi 480 this is 100/480, about 0.21 ms, so
                // 1000 px take about 208 ms, while on a 160 dpi screen the same 1000 px take 625
                // ms.
                return 100f / densityDpi.intValue();
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
