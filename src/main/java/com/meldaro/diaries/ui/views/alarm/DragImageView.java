/*
 * An image view that serves as the dragged item and reports drag start and completion to one
 * optional DragListener. Whatever drives the drag calls notifyDragStart and notifyDragComplete.
 * Each forwards to the listener when one is set and does nothing otherwise.
 */
package com.meldaro.diaries.ui.views.alarm;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meldaro.diaries.components.callbacks.visibility.DragListener;

public final class DragImageView extends AppCompatImageView {

    /**
     * Null until setDragListener is called; it can be set back to null, which silences both
     * notifications.
     */
    private DragListener dragListener;

    public DragImageView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void notifyDragComplete() {
        // Read into a local once, so the null check and the call use the same listener.
        DragListener listener = this.dragListener;
        if (listener != null) {
            listener.onDragComplete();
        }

    }

    public final void notifyDragStart() {
        DragListener listener = this.dragListener;
        if (listener != null) {
            listener.onDragStart();
        }

    }

    public final DragListener getDragListener() {
        return this.dragListener;
    }

    public final void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                         DefaultConstructorMarker marker) {
        // Bit 2 of mask defaults attrs to null and bit 4 defaults defStyleAttr to 0; the
        // one-argument constructor passes 6 and so defaults both.
        this(context,
                (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
