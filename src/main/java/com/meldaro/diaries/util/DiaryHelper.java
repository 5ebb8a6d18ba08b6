/*
 * Date and list helpers for diary data. One shifts a Calendar by a count of days, weeks or months,
 * one orders reminders so active ones come first, and one gathers every descendant id of a
 * category from a flat list whose items point to their parent. Each method changes the objects it
 * is given in place.
 */
package com.meldaro.diaries.util;

import kotlin.jvm.internal.Intrinsics;

import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.enums.DaysCountType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DiaryHelper {

    public static final DiaryHelper INSTANCE = new DiaryHelper();

    private DiaryHelper() {
    }

    /**
     * Changes the calendar in place; a negative quantity moves backward, and Calendar.add carries
     * overflow into higher fields, e.g. Jan 31 plus 1 month gives the last day of February.
     */
    public final void shiftDate(Calendar calendar, DaysCountType type, int quantity) {
        Intrinsics.checkParameterIsNotNull(calendar, "calendar");
        Intrinsics.checkParameterIsNotNull(type, "type");

        switch (type) {
            case Months:
                calendar.add(Calendar.MONTH, quantity);
                break;
            case Days:
                calendar.add(Calendar.DAY_OF_MONTH, quantity);
                break;
            case Weeks:
                calendar.add(Calendar.WEEK_OF_YEAR, quantity);
                break;
            // Any other DaysCountType value is treated as days.
            default:
                calendar.add(Calendar.DAY_OF_MONTH, quantity);
                break;
        }
    }

    public final void sortReminders(List<Reminder> reminders) {
        Intrinsics.checkParameterIsNotNull(reminders, "reminders");
        // Collections.sort is stable, so reminders that ReminderComparator ranks as equal keep
        // their input order.
        Collections.sort(reminders, ReminderComparator.INSTANCE);
    }

    // Adds the ids of all descendants of parentId, collecting direct children first and then recursing into each
    public final void collectChildIds(List<Category> categories, List<Long> ids, long parentId) {
        Intrinsics.checkParameterIsNotNull(categories, "categories");
        Intrinsics.checkParameterIsNotNull(ids, "ids");

        Iterable candidates = categories;
        Collection children = new ArrayList();
        Iterator iterator = candidates.iterator();

        while (true) {
            Object element;
            boolean matched;
            search:
            do {
                while (iterator.hasNext()) {
                    element = iterator.next();
                    Category category = (Category) element;
                    boolean isChild;
                    Category parent = category.getParent();
                    // Top-level categories have no parent and are never matched.
                    if (parent == null) {
                        isChild = false;
                    } else {
                        if (parent.getId() == parentId) {
                            isChild = true;
                        } else {
                            isChild = false;
                        }
                    }

                    // A match leaves the labelled loop, is appended below, and the outer loop
                    // resumes scanning with the same iterator.
                    if (isChild) {
                        matched = true;
                        break search;
                    }
                }

                Iterator childIterator = ((List) children).iterator();

                // Example: categories 2 and 4 are under 1, and 3 is under 2; with parentId 1 this
                // yields ids [2, 3, 4], since each child's subtree is added right after the child.
                while (childIterator.hasNext()) {
                    Category child = (Category) childIterator.next();
                    ids.add(child.getId());
                    INSTANCE.collectChildIds(categories, ids, child.getId());
                }

                return;
            } while (!matched);

            children.add(element);
        }
    }
}
