/*
 * A FloatingActionsMenu that can be hidden and shown on request, as MoveUpBehavior does on scroll.
 * Each constructor creates a FabVisibilityController for this view, and hide and show delegate to
 * it. The visibility queries read the view's own visibility.
 */
package com.meldaro.diaries.components.other.fab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.meldaro.diaries.ui.interfaces.Hideable

class HideableFABMenu : FloatingActionsMenu, Hideable {

    /**
     * Assigned in every constructor, so the non-null assertions in hide and show hold once the
     * view is built.
     */
    private var controller: FabVisibilityController? = null

    private fun initController() {
        controller = FabVisibilityController(this)
    }

    constructor(context: Context) : super(context) {
        initController()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initController()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initController()
    }

    override fun hide() {
        // collapse() runs only when isExpanded() is true, and always before the controller hides
        // the view.
        if (isExpanded()) {
            collapse()
        }
        controller!!.hide()
    }

    fun isHidden(): Boolean {
        // INVISIBLE and GONE both count as hidden; isMenuShown is its exact complement.
        return visibility != View.VISIBLE
    }

    fun isMenuShown(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun show() {
        controller!!.show()
    }
}
