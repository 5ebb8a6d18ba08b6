/*
 * Expands one reminder's regime into concrete Event rows and hands them to the database helper,
 * which replaces the reminder's stored events. createEvents picks a walk by regime: a single event
 * for Once, a day walk over a counted window for the day-based regimes, or a walk up to today for
 * Cycle. Each walk calls addEventsForDay, which stamps every configured time of day onto a day,
 * and events whose time has passed are marked Missed. createEventsBetween fills a given date range
 * the same way.
 */
package com.meldaro.diaries.logic.schedule;

import android.text.TextUtils;

import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Reminder;
import com.meldaro.diaries.entities.ReminderTime;
import com.meldaro.diaries.entities.enums.DaysCountType;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Logger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ReminderScheduler {

    /**
     * Source of the category, alarm flag, text and profile that every created event copies.
     */
    private final Reminder reminder;

    public ReminderScheduler(Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * Calendar.getTime returns a new Date, so callers may keep changing the same calendar after
     * each event.
     */
    private final Event createEvent(Calendar calendar) {
        Event event = new Event();
        event.setReminder(reminder);
        event.setCategory(reminder.getCategory());
        event.setShowAlarm(reminder.getShowAlarm());
        event.setText(reminder.getText());
        event.setProfile(reminder.getProfile());
        event.setSchedule(calendar.getTime());
        event.setStatus(EventStatus.Scheduled);
        return event;
    }

    /**
     * The start date is required, and a null one throws; the result is set to that day's midnight.
     */
    private final Calendar getStartCalendar() {
        DateFormatter formatter = DateFormatter.INSTANCE;
        Date date = reminder.getStartDate();
        if (date == null) {
            Intrinsics.throwNpe();
        }
        return formatter.startOfDay(formatter.toCalendar(date));
    }

    /**
     * Any other count type leaves the date as it was. Month steps follow Calendar's clamping, so
     * January 31 plus one month is the last day of February.
     */
    private final Calendar shiftCalendar(Calendar calendar, int amount, DaysCountType type) {
        DateFormatter formatter = DateFormatter.INSTANCE;
        Calendar c = calendar;
        Date date = c.getTime();
        Date day = date;
        Calendar co = formatter.toCalendar(day);

        switch (type) {
            case Days:
                co.add(Calendar.DATE, amount);
                break;
            case Weeks:
                co.add(Calendar.WEEK_OF_YEAR, amount);
                break;
            case Months:
                co.add(Calendar.MONTH, amount);
                break;
        }
        return co;
    }

    /**
     * Visits days from the start's midnight up to, but not including, the start plus count units,
     * moving by step units each time. A day is kept only if its day-of-week digit occurs in
     * daysOfWeek; for example, count 2 in Weeks with a step of 1 Day covers 14 days. An empty
     * daysOfWeek gives an empty list, and step must be positive or the loop never ends.
     */
    private final List<Event> collectEventsByDays(boolean includePast, String daysOfWeek, int count, DaysCountType countType, int step, DaysCountType stepType) {
        List<Event> result;
        ArrayList medications = new ArrayList();
        if(TextUtils.isEmpty((CharSequence)daysOfWeek)) {
            result = (List)medications;

        } else {
            Calendar dayStart = this.getStartCalendar();
            Calendar dayEnd = this.shiftCalendar(dayStart, count, countType);
            Calendar co;
            while(dayStart.before(dayEnd)) {
                if(StringsKt.contains((CharSequence)daysOfWeek, (CharSequence)String.valueOf(DateFormatter.INSTANCE.dayOfWeek(dayStart)), false)) {
                    this.addEventsForDay(includePast, (List)medications, dayStart);
                }

                co = dayStart;
                dayStart = shiftCalendar(co, step, stepType);
            }

            result = (List)medications;
        }
        return result;
    }

    /**
     * A start after now gives only that one day. Otherwise every day from the start through today
     * is added, moving the passed calendar forward: a start three days back adds days -3, -2, -1
     * and today, then stops at tomorrow's midnight, which is past now.
     */
    private final List<Event> collectCycleEvents(boolean includePast, Calendar calendar) {
        ArrayList medications = new ArrayList();
        Calendar nextDayStart = calendar;
        Calendar now = Calendar.getInstance();
        if(nextDayStart.after(now)) {
            this.addCycleEvent(includePast, nextDayStart, (List)medications);
        } else {
            while(nextDayStart.before(now)) {
                this.addCycleEvent(includePast, nextDayStart, (List)medications);
            }
        }

        return (List)medications;
    }

    /**
     * A cycle is one day: adds that day's events and moves c on to the next day.
     */
    private final void addCycleEvent(boolean includePast, Calendar c, List<Event> medications) {
        this.addEventsForDay(includePast, medications, c);
        c.add(Calendar.DATE, 1);
    }

    /**
     * Visits each day from startDate's midnight through endDate's day (endDate at midnight is
     * included). Only days the reminder marks get events. Days before today are skipped because
     * includePast is false.
     */
    public final void createEventsBetween(Date startDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        DateFormatter.INSTANCE.startOfDay(start);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        ArrayList events = new ArrayList();
        while(!start.after(end)) {
            if(reminder.hasVirtualMedicationsInDay(start)) {
                this.addEventsForDay(false, (List)events, start);
            }

            start.add(Calendar.DATE, 1);
        }
        // As in createEvents, times of today that have already passed are saved as Missed.
        for (Object event : events) {
            if (((Event) event).getSchedule().before(new Date())) ((Event) event).setStatus(EventStatus.Missed);
        }

        DatabaseManager.INSTANCE.getHelper().replaceReminderEventsOptionally(reminder, (List)events, false);
    }

    /**
     * includePast keeps days before today, and events whose time has already passed are saved as
     * Missed; without it (an edit) passed times are left out, as they are stored already.
     */
    public final void createEvents(boolean includePast) {
        ArrayList events = new ArrayList();
        Calendar nextDayStart = this.getStartCalendar();
        switch (reminder.getRegimeController().getRegime()) {
            // Once ignores days and counts: it makes a single event at time1 of the reminder time,
            // which must be set.
            case Once:
                DateFormatter formatter = DateFormatter.INSTANCE;
                Date date = reminder.getRegimeController().getReminderTime().getTime1();
                if(date == null) {
                    Intrinsics.throwNpe();
                }

                events.add(this.createEvent(formatter.toCalendar(date)));
                break;
            case EveryDay:
                events.addAll((Collection)this.collectEventsByDays(includePast, "1234567", reminder.getRegimeController().getDaysCount(), reminder.getRegimeController().getDaysCountType(), 1, DaysCountType.Days));
                break;
            case CertainDays:
                // The day-of-week number is turned into its decimal digits for the contains test.
                events.addAll((Collection)this.collectEventsByDays(includePast, String.valueOf(reminder.getRegimeController().getDaysOfWeek()), reminder.getRegimeController().getDaysCount(), reminder.getRegimeController().getDaysCountType(), 1, DaysCountType.Days));
                break;
            case Period:
                // Period steps by its own period, for example every third day with period 3 in
                // Days.
                events.addAll((Collection)this.collectEventsByDays(includePast, "1234567", reminder.getRegimeController().getDaysCount(), reminder.getRegimeController().getDaysCountType(), reminder.getRegimeController().getDaysPeriod(), reminder.getRegimeController().getDaysPeriodType()));
                break;
            case Cycle:
                // Cycle ignores the count and moves nextDayStart forward while walking.
                events.addAll((Collection)this.collectCycleEvents(includePast, nextDayStart));
        }

        DateFormatter formatter = DateFormatter.INSTANCE;
        Calendar today = Calendar.getInstance();
        formatter.startOfDay(today);
        Calendar now = Calendar.getInstance();
        Iterable allEvents = (Iterable)events;
        Collection missedEvents = (Collection<Event>)(new ArrayList());
        Iterator iterator = allEvents.iterator();
        Object element;
        Event event;

        while(iterator.hasNext()) {
            element = iterator.next();
            event = (Event)element;
            // An event counts as missed when now is past its time, whatever day it falls on.
            if(now.getTime().after(event.getSchedule())) {
                missedEvents.add((Event)element);
            }
        }

        // The for update sets Missed on each collected event after it is read.
        for(iterator = ((List)missedEvents).iterator(); iterator.hasNext(); event.setStatus(EventStatus.Missed)) {
            element = iterator.next();
            event = (Event)element;
        }
        if (!includePast) {
            events.removeAll(missedEvents);
        }

        long timestart = System.currentTimeMillis();
        // Saves the list in place of the reminder's stored events and logs the time taken in
        // milliseconds.
        DatabaseManager.INSTANCE.getHelper().replaceReminderEvents(reminder, (List)events);
        Logger.INSTANCE.log("Events created in: " + (System.currentTimeMillis() - timestart));
    }

    /**
     * Works on a copy of dayParam, so the caller's calendar is unchanged, and skips a day before
     * today unless includePast is set. For each configured time, only hour and minute are copied
     * onto the day, so seconds stay as in dayParam: Tuesday 00:00 with times 08:30 and 20:00 gives
     * events at Tuesday 08:30 and 20:00.
     */
    public final void addEventsForDay(boolean includePast, List<Event> medications, Calendar dayParam) {
        Calendar timeC;
        DateFormatter formatter = DateFormatter.INSTANCE;
        Calendar today = Calendar.getInstance();
        Calendar startOfToday = formatter.startOfDay(today);
        timeC = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(dayParam.getTime());
        if(includePast || !day.before(startOfToday)) {
            ReminderTime reminderTime = this.reminder.getRegimeController().getReminderTime();
            Iterator dateIterator = reminderTime.getDates().iterator();

            while (dateIterator.hasNext()) {
                Date time = (Date)dateIterator.next();
                timeC.setTime(time);
                day.set(Calendar.HOUR_OF_DAY, timeC.get(Calendar.HOUR_OF_DAY));
                day.set(Calendar.MINUTE, timeC.get(Calendar.MINUTE));
                medications.add(this.createEvent(day));
            }

        }
    }
}
