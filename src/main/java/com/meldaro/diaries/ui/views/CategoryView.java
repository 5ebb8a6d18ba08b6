/*
 * Inflates the item_category layout into this RelativeLayout whenever any constructor runs, so the
 * views of that layout become its children.
 */
package com.meldaro.diaries.ui.views;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meldaro.diaries.R;

public final class CategoryView extends RelativeLayout {

    public CategoryView(Context context) {
        this(context, null, 0, 6, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Passing this as the root attaches the inflated views directly to this view.
        inflate(context, R.layout.item_category, this);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask swaps attrs for null and bit 4 swaps defStyleAttr for 0. The one-argument
        // constructor passes 6, so both are defaulted, while the two-argument one passes 4 and
        // keeps its attrs.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

}
