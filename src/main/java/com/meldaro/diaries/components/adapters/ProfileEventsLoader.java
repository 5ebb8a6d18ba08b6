/*
 * Feeds a history list with the events of one profile id, fetched through the database helper's
 * getEventsForReminder using the current paging value.
 */
package com.meldaro.diaries.components.adapters;

import android.content.Context;

import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;

import java.util.List;

public final class ProfileEventsLoader extends HistoryAdapter {

    private long profileId;

    public ProfileEventsLoader(Context context, long profileId) {
        super(context);

        this.profileId = profileId;
    }

    @Override
    protected boolean hasMoreEvents() {
        return false;
    }

    @Override
    protected List<Event> loadEvents() {
        return DatabaseManager.INSTANCE.getHelper().getEventsForReminder(profileId, getPaging());
    }

}
