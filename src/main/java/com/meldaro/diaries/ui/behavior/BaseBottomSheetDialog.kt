/*
 * Base for the app's bottom sheets. Subclasses give a layout id and bind the inflated view.
 * setupDialog adds window flags, inflates and binds the view, and then attaches it to the dialog.
 * When the parent's behavior is a BottomSheetBehavior, it also registers a callback that dismisses
 * the fragment once the sheet is hidden, and posts a runnable that expands the sheet.
 */
package com.meldaro.diaries.ui.behavior

import android.annotation.SuppressLint
import android.app.Dialog
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

internal abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    abstract fun getLayoutResId(): Int
    abstract fun bindContentView(view: View)

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.window?.addFlags(flags)

        // bindContentView runs before setContentView, so subclasses see the view before it has a
        // parent.
        val contentView = LayoutInflater.from(context).inflate(getLayoutResId(), null)
        bindContentView(contentView)
        dialog.setContentView(contentView)
        // The parent and its CoordinatorLayout params exist only after setContentView, so these
        // lines must follow it.
        val contentParent = contentView.parent as View
        val layoutParams = contentParent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(object : HiddenStateCallback() {
                override fun onHidden() {
                    // This dismisses the fragment itself, so a sheet that is swiped away does not
                    // leave the fragment open.
                    this@BaseBottomSheetDialog.dismiss()
                }
            })
            // post delays the expand until the view's queue runs it, after this setup has
            // returned.
            contentView.post(ExpandOnShowRunnable(behavior))
        }
    }

    companion object {
        // Shows the sheet over the lock screen, turns the screen on and keeps it on
        private const val flags: Int =
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    }
}
