/*
 * Stand-in for groupie 2.x (com.xwray.groupie): a group that holds other groups in order.
 */
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

public class Section implements Group {

    private final List<Group> children = new ArrayList<>();

    public Section() {
    }

    /**
     * Unlike groupie, adding a child here notifies no adapter of the inserted rows.
     */
    public void add(Group group) {
        children.add(group);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : children) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        int start = 0;
        for (Group group : children) {
            int size = group.getItemCount();
            if (position < start + size) {
                return group.getItem(position - start);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + getItemCount() + " items");
    }
}
