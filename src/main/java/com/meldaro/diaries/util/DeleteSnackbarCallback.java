/*
 * When the deletion snackbar is dismissed for any reason other than its action, deletes the event
 * from the database and reschedules the next alarm using the anchor view's context.
 */
package com.meldaro.diaries.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.logic.schedule.AlarmScheduler;

public final class DeleteSnackbarCallback extends Snackbar.Callback{

    /**
     * Deleted event
     */
    final Event event;

    /**
     * Anchor
     */
    final View anchor;

    /**
     * Constructor
     *
     * @param event  - deleted event
     * @param anchor - anchor
     */
    DeleteSnackbarCallback(Event event, View anchor) {
        this.event = event;
        this.anchor = anchor;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // 1 - dismissed via the cancel action
        if (event != 1) {
            // Deletion waits until dismissal, so the event stays in the database while the cancel
            // action is still available.
            DatabaseManager.INSTANCE.getHelper().deleteEntity(this.event, Event.class);
            new AlarmScheduler().scheduleNext(anchor.getContext());
        }

    }
}
