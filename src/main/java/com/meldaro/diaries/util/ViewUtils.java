package com.meldaro.diaries.util;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.Identifiable;
import com.meldaro.diaries.entities.Event;

/**
 * Stateless view helpers, used only through the single instance.
 */
public final class ViewUtils {

    /**
     * Static instance
     */
    public static final ViewUtils instance = new ViewUtils();

    /**
     * Closes the dialog
     *
     * @param dialog - dialog
     */
    public void dismissDialog(DialogInterface dialog) {
        // A null dialog is ignored. Any exception from dismiss is logged and swallowed, so calling
        // this on a dialog that is already closed or detached does not crash.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.INSTANCE.logError(e, null);
            }
        }
    }

    /**
     * Closes the fragment
     *
     * @param fragment - fragment
     */
    public void dismissFragment(android.support.v4.app.DialogFragment fragment) {
        // Same rule as dismissDialog: a null fragment is skipped and failures are only logged.
        if (fragment != null) {
            try {
                fragment.dismiss();
            } catch (Exception e) {
                Logger.INSTANCE.logError(e, null);
            }
        }
    }

    /**
     * Expands the view
     *
     * @param v - view
     */
    public void expand(final View v) {
        expandWithMatchParent(v, false);
    }

    /**
     * Collapses the view
     *
     * @param v    - view
     * @param onEnd - end listener
     */
    public void collapse(final View v, final Function0<Unit> onEnd) {
        // The current measured height is the starting point, so the view must already be laid out.
        // An unmeasured view reports 0 and collapses from nothing.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new CollapseAnimation(v, initialHeight);
        a.setDuration(150);
        // onEnd runs once the 150 ms animation ends, and it must not be null.
        a.setAnimationListener(new AnimationEndListener(onEnd));
        v.startAnimation(a);
    }

    /**
     * Shows the snackbar after the deletion event
     *
     * @param anchor   - the anchor
     * @param event    - deleted event
     * @param onCancel - listener onCancel
     */
    public void showDeletedSnackbar(View anchor, Event event, View.OnClickListener onCancel) {
        // The event is deleted later, in DeleteSnackbarCallback, when the bar goes away. Closing
        // the bar through the cancel action skips the delete.
        Snackbar.make(anchor, R.string.main_list_action_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.dialog_button_cancel, onCancel)
                .addCallback((BaseTransientBottomBar.BaseCallback<Snackbar>) new DeleteSnackbarCallback(event, anchor))
                .show();
    }

    /**
     * Expands the view
     *
     * @param v           - view
     * @param matchParent - use match_parent as target height
     */
    public void expandWithMatchParent(final View v, boolean matchParent) {
        v.measure(LayoutParams.MATCH_PARENT, matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is shrunk to 1 before the view is made visible, so it never shows at full
        // height for a frame before the animation starts.
        v.getLayoutParams().height = 1;
        v.requestLayout();
        v.setVisibility(View.VISIBLE);

        Animation a = new ExpandAnimation(v, matchParent, targetHeight);
        a.setDuration(150);
        v.startAnimation(a);
    }

    /**
     * Sets text without animating the hint
     *
     * @param editText - edit text to check
     * @param text     - text to set
     */
    public void setTextKeepHint(EditText editText, String text) {
        ViewParent parent = editText.getParent();
        ViewParent parentParent = parent.getParent();

        // The TextInputLayout is looked for two levels up, not as the direct parent. The EditText
        // must have a parent, or getParent() on null throws.
        TextInputLayout inputLayout = parentParent instanceof TextInputLayout ? (TextInputLayout) parentParent : null;
        if (inputLayout != null) {
            // Hint animation is switched off only around setText and is always switched back on.
            inputLayout.setHintAnimationEnabled(false);
            editText.setText(text);
            inputLayout.setHintAnimationEnabled(true);
        } else {
            editText.setText(text);
        }

    }

    /**
     * Selects the item with the @id id inside the @spinner spinner
     *
     * @param spinner - spinner to select item in
     * @param id      - id
     */
    public void selectItemById(Spinner spinner, long id) {
        // An id of -1 means no item, and the current selection is left as is. If no item has the
        // id, the selection is also unchanged. When several match, the first position wins.
        if (id != -1) {
            SpinnerAdapter adapter = spinner.getAdapter();
            int size = adapter.getCount();
            for (int i = 0; i < size; i++) {
                if (adapter.getItemId(i) == id) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Selects item into spinner
     *
     * @param spinner      - spinner to select item
     * @param identifiable - item
     */
    public void selectItem(Spinner spinner, Identifiable identifiable) {
        selectItemById(spinner, identifiable != null ? identifiable.getItemId() : -1);
    }

    /**
     * Calculates if the view is rtl
     *
     * @param view - view
     * @return - true if view is rtl, false otherwise.
     */
    @SuppressLint("RestrictedApi")
    public boolean isRtl(View view) {
        try {
            return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            // Any failure is treated as left-to-right.
            return false;
        }
    }

    /**
     * Private constructor
     */
    private ViewUtils() {
    }

}
