package com.meldaro.diaries.ui.views;

import a.e.b.d;
import a.e.b.f;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that neither intercepts nor consumes touches. It never scrolls by touch, and
 * gestures pass on to its children or its parent.
 */
public final class NonScrollableRecyclerView extends RecyclerView {

    public NonScrollableRecyclerView(Context context) {
        this(context, null, 0, 6, null);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        f.b(context, "context");
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int mask, d marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        f.b(event, "e");
        // Returning false leaves the gesture to the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        f.b(event, "e");
        return false;
    }
}
