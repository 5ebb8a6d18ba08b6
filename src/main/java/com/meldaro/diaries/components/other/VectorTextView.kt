/*
 * A text view that reads four compound drawables from its own styleable attributes and sets them
 * once during construction. Both constructors that take attributes call applyCompoundDrawables
 * after the superclass has built the view; the context-only constructor reads nothing. Below
 * Lollipop, each drawable is loaded by resource id through AppCompatResources so that vector
 * resources can inflate. Newer platforms read the drawable straight from the typed array.
 */
package com.meldaro.diaries.components.other

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatTextView
import com.meldaro.diaries.R

class VectorTextView : AppCompatTextView {

    private fun applyCompoundDrawables(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VectorTextView)
            val start: Drawable?
            val top: Drawable?
            val end: Drawable?
            val bottom: Drawable?
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val sourceStartId = typedArray.getResourceId(R.styleable.VectorTextView_drawableLeftCompat, -1)
                val sourceTopId = typedArray.getResourceId(R.styleable.VectorTextView_drawableTopCompat, -1)
                val sourceEndId = typedArray.getResourceId(R.styleable.VectorTextView_drawableRightCompat, -1)
                val sourceBottomId = typedArray.getResourceId(R.styleable.VectorTextView_drawableBottomCompat, -1)
                start = if (sourceStartId != -1) AppCompatResources.getDrawable(context, sourceStartId) else null
                top = if (sourceTopId != -1) AppCompatResources.getDrawable(context, sourceTopId) else null
                end = if (sourceEndId != -1) AppCompatResources.getDrawable(context, sourceEndId) else null
                bottom = if (sourceBottomId != -1) AppCompatResources.getDrawable(context, sourceBottomId) else null
            } else {
                start = typedArray.getDrawable(R.styleable.VectorTextView_drawableLeftCompat)
                top = typedArray.getDrawable(R.styleable.VectorTextView_drawableTopCompat)
                end = typedArray.getDrawable(R.styleable.VectorTextView_drawableRightCompat)
                bottom = typedArray.getDrawable(R.styleable.VectorTextView_drawableBottomCompat)
            }
            // All four sides are replaced together, in left, top, right, bottom order and at
            // intrinsic size, so a side whose attribute is absent is cleared.
            setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
            // The typed array is recycled only after every read is done.
            typedArray.recycle()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyCompoundDrawables(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyCompoundDrawables(context, attrs)
    }
}
