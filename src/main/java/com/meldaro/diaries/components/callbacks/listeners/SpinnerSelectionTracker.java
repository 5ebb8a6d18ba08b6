/*
 * Spinner selection listener that carries a flag recording whether a selection came from the user.
 * Callers set the flag with markSelectedByUser and clear it with resetSelection, while the
 * listener methods here do nothing and are left for subclasses to override.
 */
package com.meldaro.diaries.components.callbacks.listeners;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionTracker implements AdapterView.OnItemSelectedListener {

    private boolean selectedByUser;

    public SpinnerSelectionTracker() {
    }

    public final boolean isSelectedByUser() {
        return selectedByUser;
    }

    public final void resetSelection() {
        selectedByUser = false;
    }

    public final void markSelectedByUser() {
        this.selectedByUser = true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
