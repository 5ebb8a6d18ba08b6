/*
 * A drop area that reports its hover flag and hit rectangle.
 */
package com.meldaro.diaries.components.callbacks.visibility;

import android.graphics.Rect;

public interface DragTarget extends DragTargetCallbacks {

    boolean isHovered();

    Rect getRect();
}
