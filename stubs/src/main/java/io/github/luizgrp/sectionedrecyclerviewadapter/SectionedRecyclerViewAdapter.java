/*
 * Stand-in for SectionedRecyclerViewAdapter 1.x (io.github.luizgrp.sectionedrecyclerviewadapter):
 * a RecyclerView adapter that shows its visible sections one after another, each with its
 * header, items and footer, maps adapter positions to sections, and turns changes inside a
 * section into adapter notifications.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;

    /**
     * The library reserves six view types per section (header, footer, loaded, loading, failed,
     * empty); this stub reserves three, so a section's types run from base to base + 2.
     */
    private static final int VIEW_TYPE_QTY = 3;

    private final LinkedHashMap<String, Section> sectionsByTag = new LinkedHashMap<>();
    private final Map<String, Integer> sectionViewTypeNumbers = new LinkedHashMap<>();
    private int viewTypeCount = 0;

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, Section section) {
        sectionsByTag.put(tag, section);
        sectionViewTypeNumbers.put(tag, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
    }

    public Section getSection(String tag) {
        return sectionsByTag.get(tag);
    }

    public void removeAllSections() {
        sectionsByTag.clear();
        sectionViewTypeNumbers.clear();
    }

    public LinkedHashMap<String, Section> getSectionsMap() {
        return sectionsByTag;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sectionsByTag.values()) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    /** Adapter position of the first row (header or first item) of the section. */
    public int getSectionPosition(Section section) {
        int position = 0;
        for (Section s : sectionsByTag.values()) {
            if (!s.isVisible()) {
                continue;
            }
            if (s == section) {
                return position;
            }
            position += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid section");
    }

    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sectionsByTag.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return section;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /** Position of an item inside its section's content, not counting the header. */
    public int getPositionInSection(int position) {
        Section section = getSectionForPosition(position);
        return position - getSectionPosition(section) - (section.hasHeader() ? 1 : 0);
    }

    public int getPositionInAdapter(Section section, int position) {
        return getSectionPosition(section) + (section.hasHeader() ? 1 : 0) + position;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sectionsByTag.entrySet()) {
            Section section = entry.getValue();
            if (!section.isVisible()) {
                continue;
            }
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                int base = sectionViewTypeNumbers.get(entry.getKey());
                if (section.hasHeader() && position == start) {
                    return base + VIEW_TYPE_HEADER;
                }
                if (section.hasFooter() && position == end - 1) {
                    return base + VIEW_TYPE_FOOTER;
                }
                // The library picks this type from the section's state, giving loading, failed or
                // empty rows their own types; this stub knows only the loaded state.
                return base + VIEW_TYPE_ITEM_LOADED;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : sectionViewTypeNumbers.entrySet()) {
            int base = entry.getValue();
            if (viewType < base || viewType >= base + VIEW_TYPE_QTY) {
                continue;
            }
            Section section = sectionsByTag.get(entry.getKey());
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType - base) {
                case VIEW_TYPE_HEADER:
                    return section.getHeaderViewHolder(inflater.inflate(section.getHeaderResourceId(), parent, false));
                case VIEW_TYPE_FOOTER:
                    return section.getFooterViewHolder(inflater.inflate(section.getFooterResourceId(), parent, false));
                default:
                    // Only header, footer and item layouts are inflated here, with no loading,
                    // failed or empty holders as in the library.
                    return section.getItemViewHolder(inflater.inflate(section.getItemResourceId(), parent, false));
            }
        }
        throw new IllegalArgumentException("Invalid viewType");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sectionsByTag.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                if (section.hasHeader() && position == start) {
                    section.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && position == end - 1) {
                    section.onBindFooterViewHolder(holder);
                } else {
                    // In the library this branch depends on the section's state; here every
                    // content row is bound as a loaded item.
                    section.onBindItemViewHolder(holder, position - start - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    public void notifyItemInsertedInSection(Section section, int position) {
        notifyItemInserted(getPositionInAdapter(section, position));
    }

    public void notifyItemRangeInsertedInSection(Section section, int positionStart, int itemCount) {
        notifyItemRangeInserted(getPositionInAdapter(section, positionStart), itemCount);
    }

    public void notifyItemRemovedFromSection(Section section, int position) {
        notifyItemRemoved(getPositionInAdapter(section, position));
    }

    public void notifyItemRangeRemovedFromSection(Section section, int positionStart, int itemCount) {
        notifyItemRangeRemoved(getPositionInAdapter(section, positionStart), itemCount);
    }

    public void notifyItemChangedInSection(Section section, int position) {
        notifyItemChanged(getPositionInAdapter(section, position));
    }

    public void notifyItemRangeChangedInSection(Section section, int positionStart, int itemCount) {
        notifyItemRangeChanged(getPositionInAdapter(section, positionStart), itemCount);
    }

    public void notifyItemMovedInSection(Section section, int fromPosition, int toPosition) {
        notifyItemMoved(getPositionInAdapter(section, fromPosition), getPositionInAdapter(section, toPosition));
    }

    /** Call after making the section visible. */
    public void notifySectionChangedToVisible(Section section) {
        if (!section.isVisible()) {
            throw new IllegalStateException("This section is not visible.");
        }
        notifyItemRangeInserted(getSectionPosition(section), section.getSectionItemsTotal());
    }

    /** Call after hiding the section, with the position it had while visible. */
    public void notifySectionChangedToInvisible(Section section, int previousSectionPosition) {
        if (section.isVisible()) {
            throw new IllegalStateException("This section is not invisible.");
        }
        notifyItemRangeRemoved(previousSectionPosition, section.getSectionItemsTotal());
    }

    /** View holder for rows that need no binding. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
