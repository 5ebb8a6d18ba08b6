package com.meldaro.diaries.components.callbacks.visibility;

/**
 * Told by DragImageView when a drag of it starts and when it completes.
 */
public interface DragListener {

    void onDragStart();

    void onDragComplete();
}
