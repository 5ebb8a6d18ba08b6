/*
 * Wraps ORMLite DAOs over the diaries SQLite database to read, count, create, update and delete
 * profiles, categories, events, reminders, notes and reminder schedules. Most methods catch
 * SQLException, log it through Logger and then return an empty list, 0, false or null, or just
 * stop; getUpcomingEvents, getFilteredEvents, getMissedEvents and countEvents pass it on instead.
 * Events in the Missed or Completed status count as finished: pending counts, next-event queries
 * and the deletes done for reminders skip them. Deleting a category, profile or reminder, and
 * merging duplicates, fix up the rows that point at them by hand, and some event updates re-run
 * AlarmScheduler.scheduleNext.
 */
package com.meldaro.diaries.db;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.meldaro.diaries.R;
import com.meldaro.diaries.util.filter.EventFilter;
import com.meldaro.diaries.util.Range;
import com.meldaro.diaries.logic.schedule.AlarmScheduler;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Entity;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Note;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.RegimeController;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.ReminderTime;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.entities.enums.ReminderStatus;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.DiaryHelper;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.Prefs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final Context context;
    /**
     * Missed and Completed are the finished states. Queries that use this list look only at
     * pending events, and deletes that use it keep finished events.
     */
    private final List<EventStatus> excludedStatuses = CollectionsKt.listOf(EventStatus.Missed, EventStatus.Completed);

    public DatabaseHelper(Context context) {
        // Opens diaries.db at schema version 2 with no cursor factory, and ORMLite reads the table
        // setup from the raw ormlite_config resource. A file made at a lower version goes through
        // onUpgrade on first open.
        super(context, "diaries.db", null, 2, R.raw.ormlite_config);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Pages the query in place: range start is the page size and range end the page index, so
     * start 20 and end 3 give LIMIT 20 OFFSET 60, which is rows 61 to 80. start -1 turns paging
     * off whatever end is, and end -1 with start 20 gives the first 20 rows. The same builder is
     * returned so calls can chain.
     */
    private final <T extends Entity, ID> QueryBuilder<T, ID> applyPortion(QueryBuilder<T, ID> queryBuilder, Range range) throws SQLException {
        if (range.getStart() != -1) {
            queryBuilder.limit(range.getStart());
            if (range.getEnd() != -1) {
                queryBuilder.offset(range.getEnd() * range.getStart());
            }
        }
        return queryBuilder;
    }

    /**
     * Looks the row up by primary key. The result is null both when no row has that id and when
     * the query fails. The cast to T assumes cls is the entity's own class.
     */
    public final <T extends Entity> T getEntity(Class<T> cls, long id) {
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        Entity entity = null;
        try {
            Dao dao = getDao(cls);
            entity = (Entity) dao.queryForId(Long.valueOf(id));
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
        return (T) entity;
    }

    public final List<Category> getCategories() {
        try {
            // Categories come back in no set order.
            List queryForAll = getDao(Category.class).queryForAll();
            Intrinsics.checkExpressionValueIsNotNull(queryForAll, "dao.queryForAll()");
            return queryForAll;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return new ArrayList();
        }
    }

    /**
     * Up to five events of the profile, soonest first, scheduled strictly after now and not Missed
     * or Completed. A profileId of -1 drops the profile condition and gives the next five across
     * all profiles. Query errors reach the caller.
     */
    public final List<Event> getUpcomingEvents(long profileId) throws SQLException {
        Dao dao = getDao(Event.class);
        Where where = dao.queryBuilder().limit(5L).orderBy("schedule", true).where();

        // The trailing and() leaves the clause open so the schedule condition below joins it; with
        // -1 the schedule condition starts the clause instead.
        if (profileId != -1) {
            where.eq("profile_id", Long.valueOf(profileId)).and();
        }

        Calendar instance = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "Calendar.getInstance()");
        where.gt("schedule", instance.getTime()).and().notIn("status", this.excludedStatuses);

        List result = where.query();
        Intrinsics.checkExpressionValueIsNotNull(result, "query.query()");
        return result;
    }

    /**
     * A failed query gives an empty list.
     */
    public final List<Event> getEventsForReminder(long reminderId, Range portion) {
        Intrinsics.checkParameterIsNotNull(portion, "portion");
        try {
        QueryBuilder queryBuilder = getDao(Event.class).queryBuilder();
        Intrinsics.checkExpressionValueIsNotNull(queryBuilder, "getDao(Event::class.java).queryBuilder()");
        // Paging goes onto the builder before where(), and rows of this reminder are then sorted
        // by schedule, earliest first. Unlike countEventsForReminder, every status is returned,
        // Missed and Completed included.
        List result = this.applyPortion(queryBuilder, portion).orderBy("schedule", true).where()
                .eq("reminder_id", Long.valueOf(reminderId)).query();
        Intrinsics.checkExpressionValueIsNotNull(result, "portionOf(getDao(Event::…_id\", reminderId).query()");
        return result;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Builds one paged query from the filter. Results are newest first, by completion time when an
     * event has one and by schedule otherwise, and the date bounds below test that same value. So
     * an event scheduled yesterday but completed today passes a start date of today. Query errors
     * reach the caller.
     */
    public final List<Event> getFilteredEvents(EventFilter eventFilter, Range portion) throws SQLException {
        Intrinsics.checkParameterIsNotNull(eventFilter, "filter");
        Intrinsics.checkParameterIsNotNull(portion, "portion");
        QueryBuilder builder = getDao(Event.class).queryBuilder();
        Intrinsics.checkExpressionValueIsNotNull(builder, "getDao(Event::class.java).queryBuilder()");
        builder = applyPortion(builder, portion);
        builder = builder.orderByRaw("CASE WHEN completed IS NOT NULL THEN completed ELSE schedule END desc");
        Where where = builder.where();
        List arrayList = new ArrayList();
        // Statuses come from two flags: isUseToday adds Completed, and isShowAll adds Scheduled,
        // Missed and Deferred; with both set, all four are listed.
        if (eventFilter.isUseToday()) {
            arrayList.add(EventStatus.Completed);
        }
        if (eventFilter.isShowAll()) {
            arrayList.add(EventStatus.Scheduled);
            arrayList.add(EventStatus.Missed);
            arrayList.add(EventStatus.Deferred);
        }
        where.in("status", arrayList);
        where.and().in("profile_id", eventFilter.getProfileIds());
        // The category condition is added only when some ids are selected; an empty selection adds
        // no category filter.
        if (!((Collection) eventFilter.getSelectedEventIds()).isEmpty()) {
            where.and().in("category_id", eventFilter.getSelectedEventIds());
        }
        if (eventFilter.getStartDate() != null) {
            // Each SelectArg fills one ? in order, completed first and then schedule, both holding
            // the same date. The end date below follows the same pattern with <=.
            SelectArg completedArg = new SelectArg("completed", eventFilter.getStartDate());
            SelectArg scheduleArg = new SelectArg("schedule", eventFilter.getStartDate());
            where.and().raw("CASE WHEN completed IS NOT NULL THEN completed >= ? ELSE schedule >= ? END", completedArg, scheduleArg);
        }
        if (eventFilter.getEndDate() != null) {
            SelectArg completedArg = new SelectArg("completed", eventFilter.getEndDate());
            SelectArg scheduleArg = new SelectArg("schedule", eventFilter.getEndDate());
            where.and().raw("CASE WHEN completed IS NOT NULL THEN completed <= ? ELSE schedule <= ? END", completedArg, scheduleArg);
        }
        List events = where.query();
        Intrinsics.checkExpressionValueIsNotNull(events, "where.query()");
        return events;
    }

    /**
     * Every row of the entity's table, in no set order; a failed query gives an empty list.
     */
    public final <T extends Entity> List<T> getAll(Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            List queryForAll = getDao(cls).queryForAll();
            Intrinsics.checkExpressionValueIsNotNull(queryForAll, "dao.queryForAll()");
            return queryForAll;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return new ArrayList();
        }
    }

    /**
     * Shorthand for updateEventWithScheduling with both the reminder check and the rescheduling
     * on.
     */
    public final void updateEventAndSchedule(Context context, Event event) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(event, "event");
        updateEventWithScheduling(context, event, true, true);
    }

    /**
     * The event row is updated before the reminder check and before scheduling. The reminder check
     * runs only when updateReminder is true, and scheduling only when reschedule is true.
     */
    public final void updateEventWithScheduling(Context context, Event event, boolean reschedule, boolean updateReminder) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(event, "event");
        // updateEntity logs and swallows failures, so the reminder check and scheduling still run
        // when the row update failed.
        updateEntity(event, Event.class);
        Reminder reminder = event.getReminder();
        if (updateReminder && reminder != null) {
            reminder.checkIsCompleted();
        }
        if (reschedule) {
            // A new AlarmScheduler is made on each call and given the caller's context, not the
            // stored one.
            new AlarmScheduler().scheduleNext(context);
        }
    }

    /**
     * Steps run in this order. All events of the category, in any status, are deleted. Each of its
     * reminders goes through deleteReminder. Child categories are moved up to this category's
     * parent. Then the category row is deleted. There is no transaction, so an SQLException stops
     * the later steps and the earlier ones stay done.
     */
    public final void deleteCategory(Category category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        try {
            Dao dao = getDao(Event.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("category_id", Long.valueOf(category.getId()));
            Logger.INSTANCE.log("Deleted category. Deleted events: " + deleteBuilder.delete());
            Dao reminderDao = getDao(Reminder.class);
            Iterable<Reminder> reminders = reminderDao.queryBuilder().where().eq("category_id", Long.valueOf(category.getId())).query();
            Intrinsics.checkExpressionValueIsNotNull(reminders, "getDao(Reminder::class.j…id\", category.id).query()");
            for (Reminder reminder : reminders) {
                Intrinsics.checkExpressionValueIsNotNull(reminder, "it");
                deleteReminder(reminder);
            }
            UpdateBuilder updateBuilder = getDao(Category.class).updateBuilder();
            updateBuilder.where().eq("parent_id", Long.valueOf(category.getId()));
            long parentId;
            // Children move to the grandparent: deleting B under A moves B's children under A,
            // while deleting a top-level category sets its children's parent_id to -1.
            if (category.getParent() == null) {
                parentId = -1L;
            } else {
                Category parent = category.getParent();
                if (parent == null) {
                    Intrinsics.throwNpe();
                }
                parentId = parent.getId();
            }
            Logger.INSTANCE.log("Deleted category. Updated categories: " + updateBuilder.updateColumnValue("parent_id", Long.valueOf(parentId)).update());
            deleteEntity(category, Category.class);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Writes the entity's fields over its existing row. Failures are only logged, so callers
     * cannot tell whether the row changed.
     */
    public final <T extends Entity> void updateEntity(T t, Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(t, "entity");
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            getDao(cls).update(t);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Saves the event and reschedules with the helper's stored context. Unlike
     * updateEventWithScheduling, it never calls checkIsCompleted on the reminder.
     */
    public final void updateEvent(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        updateEntity(event, Event.class);
        new AlarmScheduler().scheduleNext(this.context);
    }

    /**
     * Deletes the profile's data in order: its reminders through deleteReminder, then its events
     * with reminder_id -1, then the profile row. An SQLException stops the remaining steps.
     */
    public final void deleteProfile(Profile profile) {
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        try {
            Iterator it = getRemindersForProfile(profile.getId()).iterator();
            while (it.hasNext()) {
                deleteReminder((Reminder) it.next());
            }
            Dao dao = getDao(Event.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            // Only events whose reminder_id is -1 are matched here, in every status.
            deleteBuilder.where().eq("reminder_id", -1).and().eq("profile_id", Long.valueOf(profile.getId()));
            deleteBuilder.delete();
            Logger.INSTANCE.log("Deleted single events for profile: " + deleteBuilder);
            deleteEntity(profile, Profile.class);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Ends a reminder. Its pending events are deleted while Missed and Completed ones stay, then
     * it is marked Completed with the current time as completion date and saved. If the delete
     * fails, the status is left unchanged.
     */
    public final void finishReminder(Reminder reminder) {
        Intrinsics.checkParameterIsNotNull(reminder, "reminder");
        try {
            Dao dao = getDao(Event.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            Where reminderId = deleteBuilder.where().eq("reminder_id", Long.valueOf(reminder.getId())).and();
            Collection collection = this.excludedStatuses;
            reminderId.notIn("status", collection);
            Logger.INSTANCE.log("Finishing reminder. Deleted: " + deleteBuilder.delete());
            reminder.setStatus(ReminderStatus.Completed);
            Calendar instance = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "Calendar.getInstance()");
            reminder.setCompleteDate(instance.getTime());
            updateEntity(reminder, Reminder.class);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Same as replaceReminderEventsOptionally with deleteExisting true, so the reminder's pending
     * events from today on are swapped for the given list.
     */
    public final void replaceReminderEvents(Reminder reminder, List<Event> events) {
        Intrinsics.checkParameterIsNotNull(reminder, "reminder");
        Intrinsics.checkParameterIsNotNull(events, "events");
        replaceReminderEventsOptionally(reminder, events, true);
    }

    /**
     * Autocommit is off, so the delete and the inserts commit together in one commit. If a step
     * throws, the steps already done are rolled back. The thread connection is ended either way.
     */
    public final void replaceReminderEventsOptionally(Reminder reminder, List<Event> events, boolean deleteExisting) {
        Intrinsics.checkParameterIsNotNull(reminder, "reminder");
        Intrinsics.checkParameterIsNotNull(events, "events");
        Dao dao = null;
        DatabaseConnection connection = null;
        try {
            dao = getDao(Event.class);
            connection = dao.startThreadConnection();
            dao.setAutoCommit(connection, false);
            if (deleteExisting) {
                DeleteBuilder deleteBuilder = dao.deleteBuilder();
                Where ge = deleteBuilder.where().eq("reminder_id", Long.valueOf(reminder.getId())).and();
                DateFormatter dateFormatter = DateFormatter.INSTANCE;
                Calendar instance = Calendar.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "Calendar.getInstance()");
                // Only the reminder's still-pending events scheduled from DateFormatter's start of
                // today onward are deleted, while earlier and finished events stay. For example,
                // when run in the afternoon, a pending event this morning is deleted and one from
                // yesterday is not.
                ge.ge("schedule", dateFormatter.startOfDay(instance).getTime()).and().notIn("status", this.excludedStatuses);
                Logger.INSTANCE.log("Deleted " + deleteBuilder.delete() + " records");
            }
            dao.create((Collection) events);
            dao.commit(connection);
            Logger.INSTANCE.log("Created " + events.size() + " records");
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            try {
                // connection is null only when getDao or startThreadConnection threw, so there is
                // nothing to roll back; whenever it is set, dao is set too.
                if (connection != null) dao.rollBack(connection);
            } catch (SQLException rollBackError) {
                Logger.INSTANCE.logError(rollBackError, null);
            }
        } finally {
            try {
                if (connection != null) dao.endThreadConnection(connection);
            } catch (SQLException endError) {
                Logger.INSTANCE.logError(endError, null);
            }
        }
    }

    /**
     * A failed query gives false, the same as a missing id.
     */
    public final <T extends Entity> boolean entityExists(long id, Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            Dao dao = getDao(cls);
            return dao.idExists(Long.valueOf(id));
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return false;
        }
    }

    public final List<Profile> getProfiles() {
        return getAll(Profile.class);
    }

    /**
     * Up to five Missed events of one profile, oldest schedule first. Unlike getUpcomingEvents, -1
     * has no all-profiles meaning here. Query errors reach the caller.
     */
    public final List<Event> getMissedEvents(long profileId) throws SQLException {
        Dao dao = getDao(Event.class);
        List result = dao.queryBuilder().limit(5L).orderBy("schedule", true).where()
                .eq("profile_id", Long.valueOf(profileId)).and().eq("status", EventStatus.Missed).query();
        Intrinsics.checkExpressionValueIsNotNull(result, "getDao(Event::class.java…entStatus.Missed).query()");
        return result;
    }

    /**
     * Inserts a new row; failures are only logged.
     */
    public final <T extends Entity> void createEntity(T t, Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(t, "entity");
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            getDao(cls).create(t);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Deletes the reminder's pending events and keeps Missed and Completed ones, then its
     * ReminderTime, its RegimeController and the reminder row, in that order. getRegimeController
     * must not return null: a NullPointerException there is not caught, and it stops the deletes
     * after the events.
     */
    public final void deleteReminder(Reminder reminder) {
        Intrinsics.checkParameterIsNotNull(reminder, "reminder");
        try {
            Dao dao = getDao(Event.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("reminder_id", Long.valueOf(reminder.getId())).and().notIn("status", this.excludedStatuses);
            Logger.INSTANCE.log("Deleted reminder. Deleted events: " + deleteBuilder.delete());
            deleteEntity(reminder.getRegimeController().getReminderTime(), ReminderTime.class);
            deleteEntity(reminder.getRegimeController(), RegimeController.class);
            deleteEntity(reminder, Reminder.class);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * A failed query gives 0.
     */
    public final long countProfiles() {
        try {
            return getDao(Profile.class).countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * Counts the reminder's pending events only; Missed and Completed ones are left out, and a
     * failed query gives 0.
     */
    public final long countEventsForReminder(long reminderId) {
        try {
            Dao dao = getDao(Event.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("reminder_id", Long.valueOf(reminderId)).and().notIn("status", this.excludedStatuses);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * isNew picks the action: a new entity is inserted and any other is updated in place. Failures
     * are only logged.
     */
    public final <T extends Entity> void saveEntity(T t, Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(t, "entity");
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            if (t.isNew()) {
                getDao(cls).create(t);
            } else {
                getDao(cls).update(t);
            }
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Every event row across all statuses and profiles; query errors reach the caller.
     */
    public final long countEvents() throws SQLException {
        return getDao(Event.class).countOf();
    }

    /**
     * Pending events of the category across all profiles; a failed query gives 0.
     */
    public final long countEventsForCategory(long categoryId) {
        try {
            Dao dao = getDao(Event.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("category_id", Long.valueOf(categoryId)).and().notIn("status", this.excludedStatuses);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    public final <T extends Entity> void deleteEntity(T t, Class<T> cls) {
        Intrinsics.checkParameterIsNotNull(t, "entity");
        Intrinsics.checkParameterIsNotNull(cls, "clazz");
        try {
            getDao(cls).delete(t);
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Counts reminders of the category whose status is Active; a failed query gives 0.
     */
    public final long countActiveRemindersForCategory(long categoryId) {
        try {
            Dao dao = getDao(Reminder.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("category_id", Long.valueOf(categoryId)).and().eq("status", ReminderStatus.Active);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * One bulk update sets Missed on every event scheduled before now that is still pending,
     * Scheduled and Deferred alike, and finished events keep their status. For example, run at
     * 10:00, a Deferred event at 09:00 becomes Missed while a Completed one at 09:00 stays
     * Completed.
     */
    public final void markPassedEventsAsMissed() {
        try {
            Calendar instance = Calendar.getInstance();
            Dao dao = getDao(Event.class);
            UpdateBuilder updateBuilder = dao.updateBuilder();
            Where lt = updateBuilder.updateColumnValue("status", EventStatus.Missed).where();
            Intrinsics.checkExpressionValueIsNotNull(instance, "now");
            lt.lt("schedule", instance.getTime()).and().notIn("status", this.excludedStatuses);

            // update returns the number of rows changed, and a log line is written only when that
            // is not 0.
            int updated = updateBuilder.update();

            if (updated != 0) {
                Logger.INSTANCE.log("markPassedEventsAsMissed changed: " + updated);
            }
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Reminders of one profile are fetched newest id first and then reordered in place by
     * DiaryHelper.sortReminders, so the final order is that method's. A failed query gives an
     * empty list.
     */
    public final List<Reminder> getRemindersForProfile(long profileId) {
        try {
            Dao dao = getDao(Reminder.class);
            Where where = dao.queryBuilder().orderBy("id", false).where();
            where.eq("profile_id", Long.valueOf(profileId));
            List<Reminder> reminders = where.query();
            Intrinsics.checkExpressionValueIsNotNull(reminders, "reminders");
            DiaryHelper.INSTANCE.sortReminders(reminders);
            return reminders;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Calls checkIsCompleted on every Active reminder. Nothing is saved here, so any write is up
     * to that method, and a failed query skips them all.
     */
    public final void checkActiveReminders() {
        try {
            Dao dao = getDao(Reminder.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("status", ReminderStatus.Active);
            List<Reminder> reminders = queryBuilder.query();

            for (Reminder it : reminders) {
                it.checkIsCompleted();
            }
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * The profile id is read from Prefs on each call, so a change of current profile shows at
     * once.
     */
    public final List<Reminder> getRemindersForCurrentProfile() {
        return getRemindersForProfile(Prefs.INSTANCE.getCurrentProfile(context));
    }

    /**
     * Active reminders with auto_prolong set, in no set order; a failed query gives an empty list.
     */
    public final List<Reminder> getAutoProlongReminders() {
        try {
            Dao dao = getDao(Reminder.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("auto_prolong", true);
            where.and().eq("status", ReminderStatus.Active);
            List<Reminder> reminders = queryBuilder.query();
            Intrinsics.checkExpressionValueIsNotNull(reminders, "getDao(Reminder::class.j…derStatus.Active).query()");
            return reminders;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Every reminder whose status is Active. A failed query gives an empty list.
     */
    public final List<Reminder> getActiveReminders() {
        try {
            Dao dao = getDao(Reminder.class);
            return dao.queryBuilder().where().eq("status", new SelectArg(ReminderStatus.Active)).query();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Today's missed events of every profile, earliest first. A failed query gives an empty list.
     */
    public final List<Event> getMissedEventsForToday() {
        try {
            // The day bounds come from DateFormatter, and between includes both ends.
            Calendar start = DateFormatter.INSTANCE.startOfDay(Calendar.getInstance());
            Calendar end = DateFormatter.INSTANCE.endOfDay(Calendar.getInstance());
            Dao dao = getDao(Event.class);
            return dao.queryBuilder().orderBy("schedule", true).where()
                    .eq("status", new SelectArg(EventStatus.Missed)).and()
                    .between("schedule", new SelectArg(start.getTime()), new SelectArg(end.getTime())).query();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Finds every pending event at the earliest upcoming time. For example, with pending events at
     * 08:00, 08:00 and 09:00 later today, both 08:00 events come back. An empty list means nothing
     * pending is scheduled after now, or a query failed.
     */
    public final List<Event> getNextEvents() {
        try {
            List<Event> events;
            Calendar instance = Calendar.getInstance();
            Dao dao = getDao(Event.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder = queryBuilder.selectColumns("schedule");
            queryBuilder = queryBuilder.orderBy("schedule", true);
            Where where = queryBuilder.where();
            Intrinsics.checkExpressionValueIsNotNull(instance, "c");
            where.gt("schedule", instance.getTime()).and().notIn("status", this.excludedStatuses);

            // This first query loads only the schedule column, since only the time of the soonest
            // pending event is needed.
            Event event = (Event) where.queryForFirst();
            if (event != null) {
                // Matches the exact schedule value found above. The returned events carry only id
                // and schedule, so their other fields are not loaded.
                events = dao.queryBuilder().selectColumns("id", "schedule").where()
                        .eq("schedule", event.getSchedule()).and().notIn("status", this.excludedStatuses).query();
                Logger.INSTANCE.log("DatabaseHelper: " + events.size());
                Intrinsics.checkExpressionValueIsNotNull(events, "events");
            } else {
                events = CollectionsKt.emptyList();
            }
            return events;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Returns whichever row the database gives first, with no ordering, and null when no profile
     * exists or the query fails.
     */
    public final Profile getFirstProfile() {
        try {
            Dao dao = getDao(Profile.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            return (Profile) queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return null;
        }
    }

    /**
     * Completed events of all profiles; a failed query gives 0.
     */
    public final long countCompletedEvents() {
        try {
            Dao dao = getDao(Event.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("status", EventStatus.Completed);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * Active reminders of the profile. A failed query gives 0.
     */
    public final long getRemindersCount(long profileId) {
        try {
            Dao dao = getDao(Reminder.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("profile_id", new SelectArg(Long.valueOf(profileId)))
                    .and().eq("status", new SelectArg(ReminderStatus.Active));
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * Pending events of the profile. A failed query gives 0.
     */
    public final long getEventsCount(long profileId) {
        try {
            Dao dao = getDao(Event.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("profile_id", new SelectArg(Long.valueOf(profileId)))
                    .and().notIn("status", new SelectArg(EventStatus.Missed), new SelectArg(EventStatus.Completed));
            return queryBuilder.countOf();
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return 0;
        }
    }

    /**
     * Notes of the profile, oldest id first; a failed query gives an empty list.
     */
    public final List<Note> getAllNotesForProfile(long profileId) {
        try {
            Dao dao = getDao(Note.class);
            List<Note> notes = dao.queryBuilder().orderBy("id", true).where()
                    .eq("profile_id", new SelectArg(Long.valueOf(profileId))).query();
            return notes;
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Categories with the same name under the same parent are merged into the one with the lowest
     * id: events, reminders and child categories of the others are moved to it, then the others
     * are deleted. Repeats until nothing is merged, since merging parents can make their children
     * duplicates.
     */
    public final void removeDuplicateTags() {
        try {
            Dao dao = getDao(Category.class);
            boolean merged = true;
            // Example: two top-level Health categories, ids 1 and 5, each have a child Pills, ids
            // 2 and 6. The first pass merges 5 into 1 and moves 6 under 1, but 6 still holds its
            // old parent in memory, so it is not matched yet. The second pass reloads, finds Pills
            // 6 under 1 and merges it into 2. The third pass finds nothing and stops.
            while (merged) {
                merged = false;
                // Ids ascend, so the first category seen for a key has the lowest id and is the
                // one kept.
                List<Category> categories = dao.queryBuilder().orderBy("id", true).query();
                Map<List<Object>, Category> kept = new HashMap<>();
                for (Category category : categories) {
                    Category parent = category.getParent();
                    long parentId = parent == null ? -1L : parent.getId();
                    // The key pairs the name with the parent id, -1 for a top-level category, so
                    // the same name under different parents is not merged. List equality compares
                    // elements, and parentId is boxed to Long for every entry.
                    List<Object> key = Arrays.<Object>asList(category.getName(), parentId);
                    Category original = kept.get(key);
                    if (original == null) {
                        kept.put(key, category);
                    } else {
                        // References move before the delete, so no event, reminder or child
                        // category is left pointing at the removed id.
                        moveReferences(Event.class, "category_id", category.getId(), original.getId());
                        moveReferences(Reminder.class, "category_id", category.getId(), original.getId());
                        moveReferences(Category.class, "parent_id", category.getId(), original.getId());
                        dao.delete(category);
                        merged = true;
                    }
                }
            }
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Profiles with the same name are merged into the one with the lowest id: events, reminders,
     * notes and the current profile setting are moved to it, then the others are deleted.
     */
    public final void removeDuplicateProfiles() {
        try {
            Dao dao = getDao(Profile.class);
            List<Profile> profiles = dao.queryBuilder().orderBy("id", true).query();
            // The key is the name alone; one pass is enough because profiles have no parent to
            // merge first.
            Map<String, Profile> kept = new HashMap<>();
            for (Profile profile : profiles) {
                Profile original = kept.get(profile.getName());
                if (original == null) {
                    kept.put(profile.getName(), profile);
                } else {
                    moveReferences(Event.class, "profile_id", profile.getId(), original.getId());
                    moveReferences(Reminder.class, "profile_id", profile.getId(), original.getId());
                    moveReferences(Note.class, "profile_id", profile.getId(), original.getId());
                    // The current profile setting follows the merge, so it never names the deleted
                    // row.
                    if (Prefs.INSTANCE.getCurrentProfile(context) == profile.getId()) {
                        Prefs.INSTANCE.setCurrentProfile(context, original.getId());
                    }
                    dao.delete(profile);
                }
            }
        } catch (SQLException e) {
            Logger.INSTANCE.logError(e, null);
        }
    }

    /**
     * Points the rows of cls whose column holds fromId at toId.
     */
    private <T extends Entity> void moveReferences(Class<T> cls, String column, long fromId, long toId) throws SQLException {
        UpdateBuilder updateBuilder = getDao(cls).updateBuilder();
        // The new value and the match value are bound with SelectArg, and the count of rows
        // changed is not used.
        updateBuilder.updateColumnValue(column, new SelectArg(Long.valueOf(toId)));
        updateBuilder.where().eq(column, new SelectArg(Long.valueOf(fromId)));
        updateBuilder.update();
    }

    /**
     * Returns the context given at construction.
     */
    public final Context currentContext() {
        return this.context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // the overridden signature allows no checked exceptions
        try {
            // One createTable per class, in TableRegistry order.
            Iterator it = TableRegistry.getTables().iterator();
            while (it.hasNext()) {
                TableUtils.createTable(connectionSource, (Class) it.next());
            }
        } catch (SQLException e) {
            // Rethrowing lets a failed table creation leave onCreate, so populate is not reached.
            throw new RuntimeException(e);
        }
        // Default data is inserted only after every table exists, and only when the database is
        // first created.
        DefaultDataInitializer.INSTANCE.populate(this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only files older than version 2 reach this branch. No table changes happen here, only
        // DefaultDataInitializer.updateDefaultProfileNames.
        if (oldVersion < 2) {
            DefaultDataInitializer.INSTANCE.updateDefaultProfileNames(this);
        }
    }
}
