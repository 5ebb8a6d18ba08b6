package com.meldaro.diaries.components.callbacks.reminder;

import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.enums.EventStatus;

import java.util.Date;

/**
 * Callbacks for the actions taken on an event from its row or its dialog.
 */
public interface EventActionListener {

    void onStatusChanged(Event event, EventStatus oldStatus, EventStatus newStatus);

    void toggleCompleted(Event event);

    void rescheduleEvent(Event event, Date date);

    void editEvent(Event event);

    /**
     * Removes the event from the list and offers to undo the deletion.
     */
    void insertEvent(Event event);
}
