/*
 * Makes re-selecting the current position still reach the item-selected listener, which the base
 * class does not call when the selection stays the same. Each setSelection overload records
 * whether the position matches before it delegates, and then calls the listener itself in that
 * case. The mask constructor fills in defaults for the shorter constructors.
 */
package com.meldaro.diaries.ui.views;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.meldaro.diaries.R;

/**
 * Spinner that notifies its listener even when the already selected item is selected again.
 */
public final class NDSpinner extends AppCompatSpinner {

    public NDSpinner(Context context) {
        this(context, null, 0, 0, 14, null);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0, 12, null);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, 8, null);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * The mask bits pick defaults: 2 nulls attrs, 4 uses R.attr.spinnerStyle and 8 uses mode -1.
     * For example, the one-argument constructor passes 14 (2+4+8) and defaults all three, while
     * the 8 from the three-argument one keeps attrs and style.
     */
    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs,
                (mask & 4) != 0 ? R.attr.spinnerStyle : defStyleAttr,
                (mask & 8) != 0 ? -1 : mode);
    }

    @Override
    public void setSelection(int position) {
        // The match is checked before super.setSelection, against the position held before the
        // call, so a repeat can be told apart from a real change.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // A changed position is left to the base class to report, so the listener is not called
        // twice; with no listener set, nothing extra happens.
        if (sameSelected) {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                listener.onItemSelected((AdapterView<?>) this, getSelectedView(), position,
                        getSelectedItemId());
            }
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same check as the one-argument overload; animate only affects the base call.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                listener.onItemSelected((AdapterView<?>) this, getSelectedView(), position,
                        getSelectedItemId());
            }
        }
    }

}
