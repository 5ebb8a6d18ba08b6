/*
 * Attaches to a HideableFABMenu inside a CoordinatorLayout, hiding it while content scrolls
 * forward and showing it when content scrolls back. CoordinatorLayout calls
 * onAttachedToLayoutParams once when the behavior is attached. For each nested scroll it asks
 * onStartNestedScroll, then passes the deltas to onNestedScroll, which reads the menu's visibility
 * to choose between hide and show.
 */
package com.meldaro.diaries.components.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.support.design.widget.CoordinatorLayout
import com.meldaro.diaries.components.other.fab.HideableFABMenu

class MoveUpBehavior : CoordinatorLayout.Behavior<View> {

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAttachedToLayoutParams(lp: CoordinatorLayout.LayoutParams) {
        // Only a child with no dodge edge declared gets BOTTOM, so it moves up away from views
        // that insert the bottom edge; a value already set in layout params is kept.
        if (lp.dodgeInsetEdges == Gravity.NO_GRAVITY) {
            lp.dodgeInsetEdges = Gravity.BOTTOM
        }
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int): Boolean {
        return true
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // The child must be a HideableFABMenu; the cast throws for any other view.
        var menuA = child as HideableFABMenu
        if (menuA.isEnabled) {
            if (dyConsumed > 0 && menuA.isMenuShown()) {
                menuA.hide()
            } else if (dyConsumed < 0 && menuA.isHidden()) {
                menuA.show()
            }
        }
    }
}
