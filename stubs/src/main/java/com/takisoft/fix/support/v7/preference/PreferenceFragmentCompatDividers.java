/*
 * Stand-in for takisoft PreferenceFragmentCompatDividers (com.takisoft.fix.support.v7.preference):
 * the support preference-v7 PreferenceFragmentCompat, whose preferences are created in
 * onCreatePreferencesFix; the divider flags are kept, and the support library's own divider
 * between rows stays as it is (no divider at all when the flags are 0).
 */
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragmentCompatDividers extends PreferenceFragmentCompat {

    private int dividerPrefFlags = -1;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);

    public void setDividerPreferences(int flags) {
        dividerPrefFlags = flags;
        if (flags == 0) {
            setDivider(null);
        }
    }
}
