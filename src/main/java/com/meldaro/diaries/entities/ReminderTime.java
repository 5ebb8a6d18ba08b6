/*
 * Stores a reminder's times of day as twelve nullable date columns and expands them into one day's
 * list in getDates, which fills each unset slot with a computed default. getTime1 reads through
 * the same defaults. reset, updateEvery and updateFromList each clear or rebuild all twelve slots,
 * so no slot keeps a value that the new input left out.
 */
package com.meldaro.diaries.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.meldaro.diaries.entities.enums.Period;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The times of day of a reminder: a Period and up to twelve times. An "every N hours" period keeps
 * only its first (time1) and last (time2) time; the others keep one time per event of the day.
 * A time that is not set takes its default, spread over the day from 08:00.
 */
public final class ReminderTime extends Entity {

    private static final int FIRST_HOUR = 8;
    private static final int LAST_HOUR = 20;

    @DatabaseField(dataType = DataType.ENUM_STRING, unknownEnumName = "Once")
    private Period period;

    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time1;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time2;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time3;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time4;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time5;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time6;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time7;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time8;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time9;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time10;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time11;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") private Date time12;

    public ReminderTime() {
        // 8191 sets all thirteen mask bits, so the period becomes Once and every time is null.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null);
    }

    public ReminderTime(Period period, Date time1, Date time2, Date time3, Date time4, Date time5, Date time6,
                        Date time7, Date time8, Date time9, Date time10, Date time11, Date time12) {
        super(0L, 1, null);
        this.period = period;
        setTimes(time1, time2, time3, time4, time5, time6, time7, time8, time9, time10, time11, time12);
    }

    // Bit 1 of the mask gives the period Once; bits 2 to 4096 leave time1 to time12 unset.
    public ReminderTime(Period period, Date time1, Date time2, Date time3, Date time4, Date time5, Date time6,
                        Date time7, Date time8, Date time9, Date time10, Date time11, Date time12,
                        int mask, DefaultConstructorMarker dummy) {
        this((mask & 1) != 0 ? Period.Once : period,
                (mask & 2) != 0 ? null : time1, (mask & 4) != 0 ? null : time2, (mask & 8) != 0 ? null : time3,
                (mask & 16) != 0 ? null : time4, (mask & 32) != 0 ? null : time5, (mask & 64) != 0 ? null : time6,
                (mask & 128) != 0 ? null : time7, (mask & 256) != 0 ? null : time8, (mask & 512) != 0 ? null : time9,
                (mask & 1024) != 0 ? null : time10, (mask & 2048) != 0 ? null : time11, (mask & 4096) != 0 ? null : time12);
    }

    /**
     * Expects at least twelve values, in order from time1 to time12; reset and updateFromList pass
     * a fresh array of exactly twelve.
     */
    private void setTimes(Date... times) {
        time1 = times[0]; time2 = times[1]; time3 = times[2]; time4 = times[3];
        time5 = times[4]; time6 = times[5]; time7 = times[6]; time8 = times[7];
        time9 = times[8]; time10 = times[9]; time11 = times[10]; time12 = times[11];
    }

    private Date[] getTimes() {
        return new Date[]{time1, time2, time3, time4, time5, time6, time7, time8, time9, time10, time11, time12};
    }

    public final Period getPeriod() {
        return this.period;
    }

    public final void setPeriod(Period period) {
        this.period = period;
    }

    public final Date getTime1() {
        // An unset time1 falls back to the first entry of getDates, which is 08:00 today for
        // either kind of period.
        return this.time1 != null ? this.time1 : getDates().get(0);
    }

    public final void setTime1(Date time1) {
        this.time1 = time1;
    }

    /** Unsets every time, so each takes its default. */
    public final void reset() {
        setTimes(new Date[12]);
    }

    /** Sets the first and last time of an "every N hours" period; nulls go back to the defaults. */
    public final void updateEvery(Date first, Date last) {
        // Clearing first means that slots time3 to time12 from an earlier per-event list do not
        // survive a switch to an interval period.
        reset();
        time1 = first;
        time2 = last;
    }

    public final void updateFromList(List<Date> dates) {
        Date[] times = new Date[12];
        // Takes at most twelve dates; extra ones are dropped and missing ones stay null, so an
        // empty list restores every default.
        for (int i = 0; i < dates.size() && i < times.length; i++) {
            times[i] = dates.get(i);
        }
        setTimes(times);
    }

    /** The times of one day, in the order they are kept. */
    public final List<Date> getDates() {
        List<Date> dates = new ArrayList<>();
        if (period.getEvery()) {
            Calendar time = at(time1, FIRST_HOUR * 60);
            // The default last time is the latest hour reachable from 08:00 in whole steps, within
            // 22:00. Amount 3 gives 14/3*3 = 12, so 20:00; amount 5 gives 14/5*5 = 10, so 18:00.
            Calendar last = at(time2, (FIRST_HOUR + (LAST_HOUR + 2 - FIRST_HOUR) / period.getAmount() * period.getAmount()) * 60);
            // A last time earlier than the first moves to the next day, so a first time of 22:00
            // and a last of 02:00 with amount 2 yield 22:00, 00:00 and 02:00.
            if (last.before(time)) {
                last.add(Calendar.DAY_OF_MONTH, 1);
            }
            while (!time.after(last)) {
                dates.add(time.getTime());
                time.add(Calendar.HOUR_OF_DAY, period.getAmount());
            }
        } else {
            Date[] times = getTimes();
            // Reads times[i] for each i below the period's amount, so that amount must not exceed
            // twelve.
            int count = period.getAmount();
            // Spreads defaults evenly over 08:00 to 20:00. Amount 3 gives a 360-minute step, so
            // 08:00, 14:00 and 20:00; amount 1 gives step 0 and a single 08:00.
            int step = count > 1 ? (LAST_HOUR - FIRST_HOUR) * 60 / (count - 1) : 0;
            for (int i = 0; i < count; i++) {
                dates.add(at(times[i], FIRST_HOUR * 60 + i * step).getTime());
            }
        }
        return dates;
    }

    private static Calendar at(Date time, int defaultMinutes) {
        // A null time takes today's date at the default hour and minute; a set time keeps its own
        // stored date.
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(time);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, defaultMinutes / 60);
            calendar.set(Calendar.MINUTE, defaultMinutes % 60);
        }
        // Seconds and milliseconds are cleared in both cases, so defaults and stored times compare
        // to the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
