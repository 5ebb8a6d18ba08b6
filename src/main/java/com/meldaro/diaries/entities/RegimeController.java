/*
 * Stored reminder schedule settings: a regime, a count and its unit, a days-of-week number, a
 * period and its unit, and a linked ReminderTime row loaded together with this one. Three
 * constructors cooperate. The full one rejects null for its four object arguments. The masked one
 * swaps chosen arguments for defaults before calling it. The no-argument one asks for every
 * default. Setters for the object fields reject null, while the int setters accept any value.
 */
package com.meldaro.diaries.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.meldaro.diaries.entities.enums.DaysCountType;
import com.meldaro.diaries.entities.enums.ReminderRegime;

/**
 * Wraps regime info
 * @see com.meldaro.diaries.entities.enums.ReminderRegime
 */
public final class RegimeController extends Entity {
    /**
     * Stored as the enum constant's name; the column default "EveryDay" matches the constructor
     * default.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING, defaultValue = "EveryDay")
    private ReminderRegime regime;

    @DatabaseField(columnName= "days_count")
    private int daysCount;

    @DatabaseField(columnName = "days_count_type", dataType = DataType.ENUM_STRING, defaultValue = "Days")
    private DaysCountType daysCountType;

    @DatabaseField(columnName= "days_of_week")
    private int daysOfWeek;

    @DatabaseField(columnName = "days_period")
    private int daysPeriod;

    @DatabaseField(columnName = "days_period_type", dataType = DataType.ENUM_STRING, defaultValue = "Days")
    private DaysCountType daysPeriodType;

    /**
     * Foreign key column reminder_time_id with column default -1. foreignAutoRefresh makes ORMLite
     * load the referenced ReminderTime whenever this row is read.
     */
    @DatabaseField(columnName = "reminder_time_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
    private ReminderTime reminderTime;
    public RegimeController() {
        // Mask 127 is 1+2+4+8+16+32+64, all seven bits, so every argument is replaced: EveryDay,
        // 0, Days, 0, 0, Days and a new ReminderTime. The nulls passed therefore never reach the
        // null checks.
        this(null, 0, null, 0, 0, null, null, 127, null);
    }
    public RegimeController(ReminderRegime regime, int daysCount, DaysCountType daysCountType, int daysOfWeek, int daysPeriod, DaysCountType daysPeriodType, ReminderTime reminderTime) {
        super(0L, 1, (DefaultConstructorMarker)null);
        // Each check throws on null; they run after super, so the id is already -1 when one fails.
        Intrinsics.checkParameterIsNotNull(regime, "regime");
        Intrinsics.checkParameterIsNotNull(daysCountType, "daysCountType");
        Intrinsics.checkParameterIsNotNull(daysPeriodType, "daysPeriodType");
        Intrinsics.checkParameterIsNotNull(reminderTime, "reminderTime");
        this.regime = regime;
        this.daysCount = daysCount;
        this.daysCountType = daysCountType;
        this.daysOfWeek = daysOfWeek;
        this.daysPeriod = daysPeriod;
        this.daysPeriodType = daysPeriodType;
        this.reminderTime = reminderTime;
    }

    // Each set bit of the mask replaces the matching argument with its default value.
    public RegimeController(ReminderRegime regime, int daysCount, DaysCountType daysCountType, int daysOfWeek, int daysPeriod, DaysCountType daysPeriodType, ReminderTime reminderTime, int mask, DefaultConstructorMarker dummy) {
        // The default ReminderTime is built through its masked constructor with mask 8191, whose
        // thirteen low bits match the thirteen null arguments passed.
        this((mask & 1) != 0 ? ReminderRegime.EveryDay : regime,
                ((mask & 2) != 0 ? 0 : daysCount),
                (mask & 4) != 0 ? DaysCountType.Days : daysCountType,
                (mask & 8) != 0 ? 0 : daysOfWeek,
                (mask & 16) != 0 ? 0 : daysPeriod,
                (mask & 32) != 0 ? DaysCountType.Days : daysPeriodType,
                (mask & 64) != 0 ? new ReminderTime(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null) : reminderTime);
    }

    public final int getDaysCount() {
        return this.daysCount;
    }

    public final DaysCountType getDaysCountType() {
        return this.daysCountType;
    }

    public final int getDaysOfWeek() {
        return this.daysOfWeek;
    }

    public final int getDaysPeriod() {
        return this.daysPeriod;
    }

    public final DaysCountType getDaysPeriodType() {
        return this.daysPeriodType;
    }

    public final ReminderRegime getRegime() {
        return this.regime;
    }

    public final ReminderTime getReminderTime() {
        return this.reminderTime;
    }

    /**
     * No range check here or in the other int setters; negative or oversized values are stored as
     * given.
     */
    public final void setDaysCount(int daysCount) {
        this.daysCount = daysCount;
    }

    public final void setDaysCountType(DaysCountType daysCountType) {
        // The Kotlin intrinsic throws on a null argument, as in every setter for an object field.
        Intrinsics.checkParameterIsNotNull(daysCountType, "<set-?>");
        this.daysCountType = daysCountType;
    }

    public final void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public final void setDaysPeriod(int daysPeriod) {
        this.daysPeriod = daysPeriod;
    }

    public final void setDaysPeriodType(DaysCountType daysPeriodType) {
        Intrinsics.checkParameterIsNotNull(daysPeriodType, "<set-?>");
        this.daysPeriodType = daysPeriodType;
    }

    public final void setRegime(ReminderRegime regime) {
        Intrinsics.checkParameterIsNotNull(regime, "<set-?>");
        this.regime = regime;
    }

    public final void setReminderTime(ReminderTime reminderTime) {
        Intrinsics.checkParameterIsNotNull(reminderTime, "<set-?>");
        this.reminderTime = reminderTime;
    }

}
