/*
 * Backs a RecyclerView with a list of entities held by reference. The constructor's list is the
 * one that is read, returned by getItems and refilled by setItems, so changes made through
 * setItems also show in the caller's list. Binding casts each holder to EntityViewHolder and hands
 * it the item at that position.
 */
package com.meldaro.diaries.components.adapters;

import android.support.v7.widget.RecyclerView;

import com.meldaro.diaries.components.holders.EntityViewHolder;
import com.meldaro.diaries.entities.Entity;

import java.util.List;

public abstract class EntityAdapter<T extends Entity> extends RecyclerView.Adapter {

    private final List<T> items;

    /**
     * Scans linearly by id and returns the index of the first match, or -1 when no item has that
     * id.
     */
    public final int findPositionById(long id) {
        int index = 0;
        for (T item : items) {
            if (item.getId() == id) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public EntityAdapter(List<T> items) {
        this.items = items;
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    public final int positionOf(T item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders created by subclasses must be EntityViewHolder instances, or this cast throws
        // ClassCastException.
        bindItem((EntityViewHolder<? super T>) holder, position);
    }

    public void bindItem(EntityViewHolder<? super T> holder, int position) {
        holder.bind(items.get(position));
    }

    public final List<T> getItems() {
        return items;
    }

    public final void setItems(List<? extends T> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

}
