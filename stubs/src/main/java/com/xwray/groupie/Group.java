/*
 * Stand-in for groupie 2.x (com.xwray.groupie): a group of items shown by a GroupAdapter.
 */
package com.xwray.groupie;

public interface Group {

    int getItemCount();

    Item getItem(int position);
}
