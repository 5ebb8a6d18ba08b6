/*
 * Notifications a drop area receives when a drag enters, leaves or drops.
 */
package com.meldaro.diaries.components.callbacks.visibility;

public interface DragTargetCallbacks {

    void onDragEnter();

    void onDragExit();

    void onDragDrop();
}
