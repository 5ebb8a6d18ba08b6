/*
 * Stand-in for ittianyu BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex): the
 * support library's BottomNavigationView with the extra setters the app calls, each done with
 * what BottomNavigationView 28 offers (label visibility, horizontal shifting, icon size and
 * margin, selection by index).
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean textVisibility = true;
    private boolean itemShiftingMode = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the labels of all items. */
    public BottomNavigationViewEx setTextVisibility(boolean visibility) {
        textVisibility = visibility;
        applyLabelMode();
        return this;
    }

    /** BottomNavigationView 28 has no switch for its selection animation; the flag is kept as is. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        return this;
    }

    /** Shifting mode moves the items sideways when one is selected. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Item shifting mode shows the label of the selected item only. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        itemShiftingMode = enable;
        applyLabelMode();
        return this;
    }

    private void applyLabelMode() {
        if (!textVisibility) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        } else if (itemShiftingMode) {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_SELECTED);
        } else {
            setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
    }

    /** Icon size in dp; BottomNavigationView keeps icons square, so the width is used. */
    public BottomNavigationViewEx setIconSize(float dpWidth, float dpHeight) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources().getDisplayMetrics());
        setItemIconSize(Math.round(px));
        return this;
    }

    /** Top margin, in pixels, of every item's icon. */
    public BottomNavigationViewEx setIconsMarginTop(int marginTop) {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return this;
        }
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View itemView = menuView.getChildAt(i);
            if (!(itemView instanceof ViewGroup)) {
                continue;
            }
            ViewGroup item = (ViewGroup) itemView;
            for (int j = 0; j < item.getChildCount(); j++) {
                View child = item.getChildAt(j);
                if (child instanceof ImageView && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    params.topMargin = marginTop;
                    child.setLayoutParams(params);
                }
            }
        }
        return this;
    }

    /** Selects the item at the given index of the menu. */
    public BottomNavigationViewEx setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
        return this;
    }

    /** Index of the selected item in the menu, or -1. */
    public int getCurrentItem() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }
}
