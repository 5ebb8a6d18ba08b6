/*
 * Builds an alarm control in which the user drags a central icon onto one of three targets to
 * complete, defer or dismiss. initView inflates the layout and wires each DropTargetImageView to a
 * HighlightDropListener, which highlights the target and vibrates on hover and, on drop, calls the
 * matching ActionListener method. It then attaches a DragTouchListener with those three targets to
 * this view. Meanwhile a circle animation and a pill animation hint at the drag; the pill restarts
 * every two seconds through messageHandler until cancelPill removes the pending message. Views are
 * looked up through findViewCached, which memoizes findViewById by id.
 */
package com.meldaro.diaries.ui.views.alarm;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.appbar.DragTouchListener;
import com.meldaro.diaries.components.callbacks.visibility.DragListener;
import com.meldaro.diaries.components.callbacks.visibility.DragTarget;
import com.meldaro.diaries.components.callbacks.visibility.DragTargetCallbacks;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.TaskExecutor;
import com.meldaro.diaries.util.constants.RequestCodes;

import java.util.HashMap;

public final class AlarmControlView extends RelativeLayout {

    public AlarmControlView(Context context) {
        this(context, null, 0, 6, null);
    }

    public AlarmControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public AlarmControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initView(context);
    }

    /**
     * Set through setActionListener. While it is null, a drop still records the tutorial as shown
     * but reports nothing.
     */
    private ActionListener actionListener;

    // Restarts the pill animation each time the delayed message arrives.
    private final Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            // Only messages with this what code restart the pill; startPill posts the next one
            // 2000 ms later, which gives the two-second repeat. Other messages pass straight to
            // the base dispatch.
            if (msg.what == RequestCodes.instance.getPurchaseRequestCode()) {
                startPill();
            }
            super.dispatchMessage(msg);
        }
    };

    private final void initView(Context context) {
        inflate(context, R.layout.view_alarm, this);
        // Read once here and captured by the three drop actions, so the first drop on any target
        // marks the tutorial shown, and views created afterwards skip the pulsing hint.
        final boolean tutorialShown = Prefs.INSTANCE.isAlarmTutorialShown(context);
        if (!tutorialShown) {
            TextView alarm_drag_tutorial = (TextView) this.findViewCached(R.id.alarm_drag_tutorial);
            Intrinsics.checkExpressionValueIsNotNull(alarm_drag_tutorial, "alarm_drag_tutorial");
            alarm_drag_tutorial.setVisibility(View.VISIBLE);
            ((TextView) this.findViewCached(R.id
                    .alarm_drag_tutorial)).startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.pulse_fade));
        }
        ((DropTargetImageView) this.findViewCached(R.id.alarm_action_complete)).setDragListener((DragTargetCallbacks) (new HighlightDropListener(
                this.findViewCached(R.id.alarm_action_icon),
                (ImageView) this.findViewCached(R.id.alarm_action_complete),
                this.getResources().getColor(R.color.alarm_action_take),
                (Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        // The tutorial is recorded before notifying, so the preference is saved
                        // even when no listener is set or the listener throws.
                        if (!tutorialShown) {
                            Prefs.INSTANCE.setAlarmTutorialShown(context);
                        }

                        if (actionListener != null) {
                            actionListener.onComplete();
                        }

                    }
                }))));
        ((DropTargetImageView) this.findViewCached(R.id.alarm_action_defer)).setDragListener((DragTargetCallbacks) (new HighlightDropListener(
                this.findViewCached(R.id.alarm_action_icon),
                (ImageView) this.findViewCached(R.id.alarm_action_defer),
                this.getResources().getColor(R.color.alarm_action_defer),
                (Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        if (!tutorialShown) {
                            Prefs.INSTANCE.setAlarmTutorialShown(context);
                        }

                        if (actionListener != null) {
                            actionListener.onDefer();
                        }

                    }
                }))));
        ((DropTargetImageView) this.findViewCached(R.id.alarm_action_dismiss)).setDragListener((DragTargetCallbacks) (new HighlightDropListener(
                this.findViewCached(R.id.alarm_action_icon),
                (ImageView) this.findViewCached(R.id.alarm_action_dismiss),
                this.getResources().getColor(R.color.alarm_action_dismiss),
                (Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        if (!tutorialShown) {
                            Prefs.INSTANCE.setAlarmTutorialShown(context);
                        }

                        ActionListener it = actionListener;
                        if (it != null) {
                            it.onDismiss();
                        }

                    }
                }))));
        TaskExecutor taskExecutor = TaskExecutor.INSTANCE;
        DragImageView alarm_action_icon = (DragImageView) this.findViewCached(R.id.alarm_action_icon);
        Intrinsics.checkExpressionValueIsNotNull(alarm_action_icon, "alarm_action_icon");
        // The drag icon's drawable is tinted white once, at setup.
        taskExecutor.setTint(alarm_action_icon.getDrawable(), Color.WHITE);
        ((DragImageView) this.findViewCached(R.id.alarm_action_icon)).setDragListener((DragListener) (new DragListener() {
            @Override
            public void onDragComplete() {
                // Ending a drag vibrates and stops both hints.
                TaskExecutor executor = TaskExecutor.INSTANCE;
                Context viewContext = getContext();
                Intrinsics.checkExpressionValueIsNotNull(viewContext, "getContext()");
                executor.vibrate(viewContext);
                hideCircle();
                cancelPill();
            }

            @Override
            public void onDragStart() {
                // The icon's tag is true only between a HighlightDropListener's onDragEnter and
                // onDragExit, so a drag that starts while over a target does not restart the
                // circle and the pill.
                Boolean dragging = true;
                Object tag = ((DragImageView) findViewCached(R.id.alarm_action_icon)).getTag();
                if (!Intrinsics.areEqual(dragging, tag)) {
                    showCircle();
                    startPill();
                }
            }
        }));
        // The touch listener is installed on this whole view rather than on the icon, and it gets
        // the icon plus the circle offset in pixels; the three addTarget calls register the drop
        // targets whose callbacks were set above.
        DragTouchListener touchListener = new DragTouchListener((DragImageView) this.findViewCached(R.id
                .alarm_action_icon), this.getResources().getDimensionPixelSize(R.dimen
                .alarm_circle_offset));
        touchListener.addTarget((DragTarget) this.findViewCached(R.id.alarm_action_complete));
        touchListener.addTarget((DragTarget) this.findViewCached(R.id.alarm_action_defer));
        touchListener.addTarget((DragTarget) this.findViewCached(R.id.alarm_action_dismiss));
        this.setOnTouchListener((OnTouchListener) touchListener);
        // Both hints start as soon as the view is built, before any drag.
        this.showCircle();
        this.startPill();
    }

    public AlarmControlView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                            DefaultConstructorMarker marker) {
        // Bit 2 of mask defaults attrs to null and bit 4 defaults defStyleAttr to 0, as with the 6
        // and 4 passed by the shorter constructors.
        this(context,
                (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Clearing first restarts the pill animation from its beginning; each call also schedules the
     * message that triggers the next restart.
     */
    private final void startPill() {
        ((DragImageView) this.findViewCached(R.id.alarm_action_icon)).clearAnimation();
        ((DragImageView) this.findViewCached(R.id.alarm_action_icon)).startAnimation(AnimationUtils
                .loadAnimation(getContext(), R.anim.alarm_pill));
        messageHandler.sendEmptyMessageDelayed(RequestCodes.instance.getPurchaseRequestCode(),
                2000L);
    }

    private final void showCircle() {
        View circle = this.findViewCached(R.id.alarm_circle);
        Intrinsics.checkExpressionValueIsNotNull(circle, "alarm_circle");
        // showCircle makes the circle visible and starts its animation; hideCircle undoes both.
        circle.setVisibility(View.VISIBLE);
        this.findViewCached(R.id.alarm_circle).startAnimation(AnimationUtils.loadAnimation
                (this.getContext(), R.anim.alarm_icon));
    }

    public final void hideCircle() {
        View circle = this.findViewCached(R.id.alarm_circle);
        Intrinsics.checkExpressionValueIsNotNull(circle, "alarm_circle");
        circle.setVisibility(View.GONE);
        this.findViewCached(R.id.alarm_circle).clearAnimation();
    }

    public final void cancelPill() {
        ((DragImageView) this.findViewCached(R.id.alarm_action_icon)).clearAnimation();
        // Removing the pending message is what breaks the repeat loop; clearing the animation
        // alone would let the next message start it again.
        messageHandler.removeMessages(RequestCodes.instance.getPurchaseRequestCode());
    }

    // The pill hint stops once the view leaves its window, so no message keeps it animating.
    @Override
    protected void onDetachedFromWindow() {
        cancelPill();
        super.onDetachedFromWindow();
    }

    // Keeps the view square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalSpec = Math.min(widthMeasureSpec, heightMeasureSpec);
        // The smaller of the two raw spec values is passed for both width and height.
        super.onMeasure(finalSpec, finalSpec);
    }

    /**
     * Maps a view id to the view found for it; it is created lazily on the first lookup.
     */
    private HashMap viewCache;

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Each id costs one findViewById; a null result is stored, but since get returns null
        // again, it is looked up anew next time.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void setActionListener(ActionListener alarmActionListener) {
        // Passing null throws, so the listener can be replaced but not cleared here.
        Intrinsics.checkParameterIsNotNull(alarmActionListener, "alarmActionListener");
        this.actionListener = alarmActionListener;
    }

    public final void setMultipleIcons(boolean show) {
        ((DropTargetImageView) this.findViewCached(R.id.alarm_action_complete)).setImageResource(show ? R.drawable.button_complete_details : R.drawable.alarm_action_take);
    }

    /**
     * Connects one drop target to the dragged icon: hover marks the icon's tag and highlights the
     * target in its color, exit clears both, and drop runs the target's action.
     */
    private static final class HighlightDropListener implements DragTargetCallbacks {
        private final View dragView;
        private final ImageView targetView;
        private final int highlightColor;
        private final Runnable action;

        @Override
        public void onDragEnter() {
            // This tag is what onDragStart in the enclosing view checks to tell that the icon is
            // over a target.
            this.dragView.setTag(true);
            this.targetView.setBackgroundResource(R.drawable.background_alarm_action);
            TaskExecutor tintExecutor = TaskExecutor.INSTANCE;
            Drawable background = this.targetView.getBackground();
            // The background is set from the resource just before tinting, so the tint applies to
            // the background that was just set.
            tintExecutor.setTint(background, this.highlightColor);
            TaskExecutor vibrateExecutor = TaskExecutor.INSTANCE;
            Context context = this.targetView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "targetView.context");
            vibrateExecutor.vibrate(context);
        }

        @Override
        public void onDragExit() {
            this.dragView.setTag((Object) null);
            // setBackground exists from API 16 on; older devices use the deprecated
            // setBackgroundDrawable. Both are given null to remove the highlight.
            if (Build.VERSION.SDK_INT >= 16) {
                this.targetView.setBackground((Drawable) null);
            } else {
                //noinspection deprecation
                this.targetView.setBackgroundDrawable((Drawable) null);
            }

        }

        @Override
        public void onDragDrop() {
            // A drop only runs the action.
            this.action.run();
        }

        public HighlightDropListener(View dragView, ImageView targetView, int highlightColor,
                                     Runnable action) {
            super();
            this.dragView = dragView;
            this.targetView = targetView;
            this.highlightColor = highlightColor;
            this.action = action;
        }
    }

    public interface ActionListener {
        void onComplete();

        void onDefer();

        void onDismiss();
    }
}
