/*
 * A RecyclerView that swaps itself with a separate empty view according to its adapter's item
 * count. setAdapter moves one shared AdapterDataObserver from the old adapter to the new one. On
 * each change, insert or remove notification, the observer hides the optional progress bar and,
 * when both an adapter and an empty view are set, makes exactly one of the list and the empty view
 * visible. setAdapter updates nothing itself, so visibility changes only after the adapter reports
 * a change.
 */
package com.meldaro.diaries.ui.views;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class RecyclerViewEmptySupport extends RecyclerView {
    /**
     * Set from outside; it is hidden on the first adapter notification and ignored while null.
     */
    private ContentLoadingProgressBar progressBar;
    private View emptyView;

    public RecyclerViewEmptySupport(Context context) {
        this(context, null, 0, 6, null);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final ContentLoadingProgressBar getProgressBar() {
        return progressBar;
    }

    public final void setProgressBar(ContentLoadingProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final View getEmptyView() {
        return emptyView;
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public final RecyclerView.AdapterDataObserver getEmptyObserver() {
        return emptyObserver;
    }

    /**
     * One observer instance is reused across adapters, so setAdapter can unregister exactly the
     * one it registered.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        // Shows the empty view instead of the list while the adapter has no items.
        private final void updateEmptyState() {
            ContentLoadingProgressBar bar = RecyclerViewEmptySupport.this.getProgressBar();
            // The bar is hidden on every notification, even when no empty view is set.
            if (bar != null) {
                bar.hide();
            }
            Adapter adapter = RecyclerViewEmptySupport.this.getAdapter();
            // Without an adapter or an empty view, the visibility of both is left as it is.
            if ((adapter != null) && RecyclerViewEmptySupport.this.getEmptyView() != null) {
                // For example, removing the last of 3 items leaves a count of 0, so the empty view
                // becomes VISIBLE and the list GONE; inserting one item reverses this.
                if (adapter.getItemCount() == 0) {
                    View view = RecyclerViewEmptySupport.this.getEmptyView();
                    if (view == null) {
                        Intrinsics.throwNpe();
                    }
                    view.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                } else {
                    View view = RecyclerViewEmptySupport.this.getEmptyView();
                    if (view == null) {
                        Intrinsics.throwNpe();
                    }
                    view.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        // Only changed, inserted and removed notifications are handled; moved and range-changed
        // notifications do not alter the count and are not overridden.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        Adapter currentAdapter = this.getAdapter();
        // Unregistering first stops the replaced adapter from still toggling this view's
        // visibility.
        if (currentAdapter != null) {
            currentAdapter.unregisterAdapterDataObserver(this.emptyObserver);
        }
        super.setAdapter(adapter);
        // A null adapter registers nothing, which leaves the empty view in its last state.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.emptyObserver);
        }
    }
}
