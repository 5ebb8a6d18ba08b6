/*
 * Hides a FloatingActionButton while nested content scrolls forward and shows it when it scrolls
 * back, using the button's own visibility as its only state. onStartNestedScroll accepts every
 * scroll so each delta reaches onNestedScroll. Unlike MoveUpBehavior, it sets no dodge edge and
 * has no enabled check.
 */
package com.meldaro.diaries.components.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton

class MoveUpHistoryBehavior : CoordinatorLayout.Behavior<View> {

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int): Boolean {
        return true
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        var button = child as FloatingActionButton
        // Positive dyConsumed means the content moved toward its end; the visibility check stops a
        // hide from starting again once the button is already hidden.
        if (dyConsumed > 0 && button.visibility == View.VISIBLE) {
            button.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
                override fun onHidden(fab: FloatingActionButton) {
                    super.onHidden(fab)
                    // Keep the button invisible rather than gone so it still receives nested scroll events
                    fab.visibility = View.INVISIBLE
                }
            })
        } else if (dyConsumed < 0 && button.visibility != View.VISIBLE) {
            // Both INVISIBLE and GONE count as hidden here, so scrolling back shows the button
            // from either state.
            button.show()
        }
    }
}
