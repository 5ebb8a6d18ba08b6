/*
 * Fixed list of the entity classes that become database tables. DatabaseHelper.onCreate walks it
 * and creates one table per class, in the order listed.
 */
package com.meldaro.diaries.db;

import kotlin.collections.CollectionsKt;

import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Entity;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Note;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.RegimeController;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.ReminderTime;

import java.util.List;

public final class TableRegistry {

    /**
     * A class added here gets its table only when the database is first created; existing files go
     * through onUpgrade instead.
     */
    private final static List<Class<? extends Entity>> tables = CollectionsKt.listOf(
            Profile.class,
            Category.class,
            Event.class,
            ReminderTime.class,
            RegimeController.class,
            Reminder.class,
            Note.class
    );

    /**
     * Returns the same shared list on each call.
     */
    public final static List<Class<? extends Entity>> getTables() {
        return tables;
    }
}
