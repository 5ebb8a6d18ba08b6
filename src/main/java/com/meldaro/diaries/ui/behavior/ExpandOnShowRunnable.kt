/*
 * Expands a bottom sheet when run. The constructor accepts any CoordinatorLayout.Behavior, but run
 * casts it to BottomSheetBehavior, so other behaviors throw; BaseBottomSheetDialog passes one only
 * after an is-check.
 */
package com.meldaro.diaries.ui.behavior

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout

internal class ExpandOnShowRunnable internal constructor(private val behavior: CoordinatorLayout.Behavior<*>) : Runnable {

    override fun run() {
        (behavior as BottomSheetBehavior<*>).setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
