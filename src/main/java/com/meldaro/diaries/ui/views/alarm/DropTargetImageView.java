/*
 * An image view that acts as a drop target. It implements DragTarget by keeping a hover flag and
 * forwarding enter, exit and drop callbacks to one DragTargetCallbacks listener, and it reports
 * its hit rectangle for hit testing. Each callback updates the flag before the listener is called,
 * so a listener that queries isHovered sees the new state.
 */
package com.meldaro.diaries.ui.views.alarm;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meldaro.diaries.components.callbacks.visibility.DragTarget;
import com.meldaro.diaries.components.callbacks.visibility.DragTargetCallbacks;

public final class DropTargetImageView extends AppCompatImageView implements DragTarget {
    /**
     * True from onDragEnter until onDragExit or onDragDrop; isHovered reports it.
     */
    private boolean hovered;
    /**
     * Stays null until setDragListener is called; the callbacks still update hovered without it.
     */
    private DragTargetCallbacks dragListener;

    @Override
    public boolean isHovered() {
        return this.hovered;
    }

    @Override
    public void onDragEnter() {
        // Set before notifying, so the listener reads isHovered as true.
        this.hovered = true;
        DragTargetCallbacks listener = this.dragListener;
        if (listener != null) {
            listener.onDragEnter();
        }

    }

    @Override
    public void onDragExit() {
        this.hovered = false;
        DragTargetCallbacks listener = this.dragListener;
        if (listener != null) {
            listener.onDragExit();
        }

    }

    @Override
    public void onDragDrop() {
        // A drop also ends hovering, so isHovered is false afterwards without a separate exit.
        this.hovered = false;
        DragTargetCallbacks listener = this.dragListener;
        if (listener != null) {
            listener.onDragDrop();
        }

    }

    @Override
    public Rect getRect() {
        // getHitRect fills the rectangle in the parent's coordinates, and a new Rect is returned
        // on each call, so callers may keep or change it.
        Rect rect = new Rect();
        this.getHitRect(rect);
        return rect;
    }

    public void setDragListener(DragTargetCallbacks dragListener) {
        // Null is rejected with an exception, so once set, the listener can be replaced but not
        // removed.
        Intrinsics.checkParameterIsNotNull(dragListener, "dragListener");
        this.dragListener = dragListener;
    }

    public DropTargetImageView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DropTargetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public DropTargetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public DropTargetImageView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                               DefaultConstructorMarker marker) {
        // Bit 2 of mask defaults attrs to null and bit 4 defaults defStyleAttr to 0, as with the 6
        // and 4 passed above.
        this(context,
                (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
