/*
 * Base RecyclerView holder for one Entity subtype; subclasses fill the row in bind for each item
 * shown.
 */
package com.meldaro.diaries.components.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldaro.diaries.entities.Entity;

public abstract class EntityViewHolder<T extends Entity> extends RecyclerView.ViewHolder {

    public EntityViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
