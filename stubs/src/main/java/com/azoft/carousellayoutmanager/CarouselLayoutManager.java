/*
 * Stand-in for the azoft CarouselLayoutManager (com.azoft.carousellayoutmanager): lays
 * equally sized items side by side along one axis with the selected item in the middle,
 * scrolls them, and lets a PostLayoutListener scale each item by its distance from the centre.
 */
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int INVALID_POSITION = -1;
    public static final int MAX_VISIBLE_ITEMS = 3;

    private final int orientation;
    private int maxVisibleItems = MAX_VISIBLE_ITEMS;
    private PostLayoutListener postLayoutListener;

    private int childWidth;
    private int childHeight;
    /** Scroll distance in pixels: item n is in the centre when it equals n times the item size. */
    private int scrollOffset;
    private int pendingScrollPosition = INVALID_POSITION;
    private int itemCount;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    /** Circle layout is not supported here; the items always end at both sides. */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("orientation should be HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    /** Items laid out on each side of the centre item. */
    public void setMaxVisibleItems(int maxVisibleItems) {
        if (maxVisibleItems < 0) {
            throw new IllegalArgumentException("maxVisibleItems can't be less then 0");
        }
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return getChildCount() != 0 && orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return getChildCount() != 0 && orientation == VERTICAL;
    }

    /** The item nearest the centre, or INVALID_POSITION when there are no items. */
    public int getCenterItemPosition() {
        if (itemCount == 0) {
            return INVALID_POSITION;
        }
        int size = getScrollItemSize();
        if (size == 0) {
            return Math.max(0, Math.min(itemCount - 1, pendingScrollPosition == INVALID_POSITION ? 0 : pendingScrollPosition));
        }
        int position = Math.round(scrollOffset / (float) size);
        return Math.max(0, Math.min(itemCount - 1, position));
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position can't be less then 0. position is : " + position);
        }
        pendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return canScrollHorizontally() ? getOffsetForCurrentView(view) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                return canScrollVertically() ? getOffsetForCurrentView(view) : 0;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0 || getScrollItemSize() == 0) {
            return null;
        }
        float direction = Math.signum(targetPosition * getScrollItemSize() - scrollOffset);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /**
     * The distance, with the sign LinearSmoothScroller expects (scroll by minus this value), that
     * brings the given child to the centre.
     */
    protected int getOffsetForCurrentView(View view) {
        int target = getPosition(view) * getScrollItemSize();
        return scrollOffset - target;
    }

    /** Scroll distance that brings the nearest item to the centre. */
    public int getOffsetCenterView() {
        return getCenterItemPosition() * getScrollItemSize() - scrollOffset;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    private int scrollBy(int diff, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || diff == 0 || getScrollItemSize() == 0) {
            return 0;
        }
        int maxOffset = (itemCount - 1) * getScrollItemSize();
        int newOffset = Math.max(0, Math.min(maxOffset, scrollOffset + diff));
        int result = newOffset - scrollOffset;
        if (result != 0) {
            scrollOffset = newOffset;
            fill(recycler);
        }
        return result;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);

        // All items are taken to be as large as the first one.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        childWidth = getDecoratedMeasuredWidth(first);
        childHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);

        if (pendingScrollPosition != INVALID_POSITION) {
            int position = Math.max(0, Math.min(itemCount - 1, pendingScrollPosition));
            scrollOffset = position * getScrollItemSize();
            pendingScrollPosition = INVALID_POSITION;
        }
        scrollOffset = Math.max(0, Math.min((itemCount - 1) * getScrollItemSize(), scrollOffset));
        fill(recycler);
    }

    private int getScrollItemSize() {
        return orientation == HORIZONTAL ? childWidth : childHeight;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int size = getScrollItemSize();
        int center = getCenterItemPosition();
        int first = Math.max(0, center - maxVisibleItems - 1);
        int last = Math.min(itemCount - 1, center + maxVisibleItems + 1);
        int parentCenterX = getWidth() / 2;
        int parentCenterY = getHeight() / 2;
        for (int position = first; position <= last; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // Neighbours sit one whole item size apart here; the library instead spaces them by a
            // non-linear function of their distance, scaled by the free space beside the centre
            // item, so they bunch up and overlap towards the edges.
            int shift = position * size - scrollOffset;
            int left;
            int top;
            if (orientation == HORIZONTAL) {
                left = parentCenterX - childWidth / 2 + shift;
                top = parentCenterY - childHeight / 2;
            } else {
                left = parentCenterX - childWidth / 2;
                top = parentCenterY - childHeight / 2 + shift;
            }
            layoutDecorated(view, left, top, left + childWidth, top + childHeight);
            if (postLayoutListener != null && size != 0) {
                ItemTransformation transformation = postLayoutListener.transformChild(view, shift / (float) size, orientation);
                view.setScaleX(transformation.mScaleX);
                view.setScaleY(transformation.mScaleY);
                view.setTranslationX(transformation.mTranslationX);
                view.setTranslationY(transformation.mTranslationY);
            }
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    /** Changes an item after layout, by how far it is from the centre (in items, signed). */
    public interface PostLayoutListener {

        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
