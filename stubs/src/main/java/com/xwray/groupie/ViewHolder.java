/*
 * Stand-in for groupie 2.x (com.xwray.groupie): the view holder an Item binds to.
 */
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    private Item item;

    public ViewHolder(View rootView) {
        super(rootView);
    }

    public void bind(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
