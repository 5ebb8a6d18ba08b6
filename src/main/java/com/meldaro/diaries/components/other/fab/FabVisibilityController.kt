package com.meldaro.diaries.components.other.fab

import android.view.View

/**
 * Hides and shows the view of a HideableFABMenu. Hidden means INVISIBLE rather than GONE, so the
 * view still receives the nested scroll events that show it again.
 */
class FabVisibilityController(private val view: View) {

    fun hide() {
        view.visibility = View.INVISIBLE
    }

    fun show() {
        view.visibility = View.VISIBLE
    }
}
