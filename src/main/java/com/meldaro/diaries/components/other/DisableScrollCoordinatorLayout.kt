/*
 * A CoordinatorLayout whose scrollEnabled flag, when false, refuses every nested scroll in both
 * the untyped and the typed start overloads, so no child behavior receives the scroll events that
 * would follow.
 */
package com.meldaro.diaries.components.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.support.design.widget.CoordinatorLayout

class DisableScrollCoordinatorLayout : CoordinatorLayout {
    /**
     * Read only when a scroll starts; changing it mid-gesture does not stop a scroll that was
     * already accepted.
     */
    var scrollEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return this.scrollEnabled && super.onStartNestedScroll(child, target, nestedScrollAxes)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        return this.scrollEnabled && super.onStartNestedScroll(child, target, axes, type)
    }
}
