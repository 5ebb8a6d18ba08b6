/*
 * Lets the user drag a DragImageView inside a circle centered on the touched view and drop it on
 * registered DragTarget objects. onTouch starts a drag only when ACTION_DOWN lands on the drag
 * view and records its start position and radius. After that, updatePosition moves the view on
 * each move event and updateTargetHits sends enter and exit calls. On release or cancel, the hits
 * are confirmed as drops and the view snaps back to where it started.
 */
package com.meldaro.diaries.components.appbar;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.meldaro.diaries.components.callbacks.visibility.DragTarget;
import com.meldaro.diaries.ui.views.alarm.DragImageView;

import java.util.ArrayList;

public final class DragTouchListener implements View.OnTouchListener {

    private final int margin;
    private final DragImageView dragView;
    private final ArrayList<DragTarget> targets = new ArrayList<>();

    private float originX = -1;
    private float originY = -1;
    /**
     * Set on each ACTION_DOWN and -1 until then.
     */
    private float maxRadius = -1;

    public DragTouchListener(DragImageView dragView, int margin) {
        this.dragView = dragView;
        this.margin = margin;
    }

    private void updatePosition(View parent, float touchX, float touchY) {
        dragView.setVisibility(View.VISIBLE);

        int viewWidth = dragView.getWidth();
        int viewHeight = dragView.getHeight();
        float newX = touchX - viewWidth / 2f;
        float newY = touchY - viewHeight / 2f;

        // Keep drag view inside safe bounds
        float centerX = parent.getWidth() / 2;
        float centerY = parent.getHeight() / 2;

        // Squared distances are compared, so a square root is taken only when the touch lies
        // outside the circle.
        double proposedDistance = Math.pow(touchX - centerX, 2) + Math.pow(touchY - centerY, 2);
        double maxDistance = Math.pow(maxRadius, 2);

        if (proposedDistance > maxDistance) {
            float offsetX = touchX - centerX;
            float offsetY = touchY - centerY;
            // Pulls the offset back onto the circle's edge: a parent 400 wide with margin 20 gives
            // radius 180, and a touch at (400, 200) with center (200, 200) has offset 200 and
            // scale 0.9, so the view is centered at (380, 200).
            double scale = maxRadius / Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            float bestX = (float) (offsetX * scale + centerX);
            float bestY = (float) (offsetY * scale + centerY);

            dragView.setX(bestX - viewWidth / 2f);
            dragView.setY(bestY - viewHeight / 2f);
        } else {
            dragView.setX(newX);
            dragView.setY(newY);
        }

        updateTargetHits(false);

        // Hides the dragged view while it is over any target; each call first makes it visible, so
        // it reappears once it leaves all targets.
        for (DragTarget target : targets) {
            if (target.isHovered()) {
                dragView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Uses isHovered to decide whether a call is a change: onDragEnter goes only to targets not
     * yet hovered and onDragExit only to hovered ones no longer intersecting. With confirm true,
     * every intersecting target also gets onDragDrop.
     */
    private void updateTargetHits(boolean confirm) {
        Rect dragRect = new Rect();
        dragView.getHitRect(dragRect);

        for (DragTarget target : targets) {
            if (Rect.intersects(dragRect, target.getRect())) {
                if (!target.isHovered()) {
                    target.onDragEnter();
                }
                if (confirm) {
                    target.onDragDrop();
                    dragView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (target.isHovered()) {
                    target.onDragExit();
                }
            }
        }
    }

    private boolean isTouchInside(View view, float touchX, float touchY) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains(Math.round(touchX), Math.round(touchY));
    }

    public void addTarget(DragTarget target) {
        targets.add(target);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false leaves a touch that starts outside the drag view unconsumed.
            if (!isTouchInside(dragView, event.getX(), event.getY())) {
                return false;
            }
            // The radius is half of the parent width after removing the margin on each side.
            maxRadius = (v.getWidth() - margin * 2) / 2f;
            originX = dragView.getX();
            originY = dragView.getY();
            dragView.notifyDragStart();
            updatePosition(v, event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updatePosition(v, event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Drops are checked against the released position before the view moves back to its
            // origin.
            updateTargetHits(true);

            dragView.setX(originX);
            dragView.setY(originY);

            originX = -1;
            originY = -1;

            dragView.notifyDragComplete();
        }
        return true;
    }
}
