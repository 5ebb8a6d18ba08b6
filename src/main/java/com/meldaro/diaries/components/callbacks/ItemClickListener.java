package com.meldaro.diaries.components.callbacks;

/**
 * Something whose items can be picked; it reports the picked item to the ItemListener set on it.
 */
public interface ItemClickListener<T> {

    void setListener(ItemListener<T> listener);

    /**
     * Receives the item that was picked.
     */
    interface ItemListener<T> {

        void onItemSelected(T item);
    }
}
