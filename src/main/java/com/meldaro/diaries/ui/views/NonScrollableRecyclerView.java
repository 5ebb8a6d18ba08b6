/*
 * A RecyclerView whose own touch handling is turned off: it neither intercepts touches meant for
 * its children nor consumes touches itself. Dragging therefore does not scroll it, and events it
 * leaves unhandled go back up to the parent.
 */
package com.meldaro.diaries.ui.views;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class NonScrollableRecyclerView extends RecyclerView {

    public NonScrollableRecyclerView(Context context) {
        this(context, null, 0, 6, null);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public NonScrollableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask defaults attrs to null and bit 4 defaults defStyleAttr to 0, matching the
        // 6 and 4 passed above.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "e");
        // Returning false leaves events with the item views instead of the list's scroll handling;
        // a null event throws first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "e");
        // Not consuming the event lets it propagate to the parent view.
        return false;
    }
}
