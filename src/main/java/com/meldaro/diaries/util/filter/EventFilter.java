package com.meldaro.diaries.util.filter;

import kotlin.collections.CollectionsKt;

import android.text.format.DateUtils;

import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Filter data.
 */
public final class EventFilter {

    /**
     * Profile ids
     */
    private List<Long> profileIds;

    /**
     * Start date
     */
    private Date startDate;

    /**
     * End date
     */
    private Date endDate;

    /**
     * User "Today" value
     */
    private boolean useToday;

    /**
     * User "Show all" value
     */
    private boolean showAll;

    /**
     * Selected event ids
     */
    private List<Long> selectedEventIds;

    /**
     * Constructor
     */
    public EventFilter() {
        // Defaults are no start date, an end date of the end of today, and useToday and showAll
        // both on. These are the same values reset() restores.
        this(null, DateFormatter.INSTANCE.endOfDay(Calendar.getInstance()).getTime(), true, true);
    }

    /**
     * Constructor
     *
     * @param startDate  - start date
     * @param endDate    - end date
     * @param useToday   - use today
     * @param showAll    - show all values
     */
    public EventFilter(Date startDate, Date endDate, boolean useToday, boolean showAll) {
        this.profileIds = new ArrayList<>();
        this.selectedEventIds = new ArrayList<>();
        this.startDate = startDate;
        this.endDate = endDate;
        this.useToday = useToday;
        this.showAll = showAll;

        // Queries the database, so a new filter starts with every current profile selected.
        reloadProfiles();
    }

    /**
     * @return - profile ids
     */
    public List<Long> getProfileIds() {
        // Returns the backing list itself, so callers change the profile selection by editing it.
        // The same holds for selectedEventIds.
        return profileIds;
    }

    /**
     * @param startDate - start date
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @param useToday if should use the today
     */
    public void setUseToday(boolean useToday) {
        this.useToday = useToday;
    }

    /**
     * @return - selected event ids
     */
    public List<Long> getSelectedEventIds() {
        return selectedEventIds;
    }

    /**
     * @param endDate - end date
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @param showAll - show all
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Checks if the filter is active.
     *
     * @return - true if filter is active, false otherwise.
     */
    public boolean isActive() {
        boolean active = true;

        // The filter counts as inactive only in its default state: as many selected profiles as
        // exist, no start date, an end date of today, both flags on, and no selected events. Only
        // the sizes of the profile lists are compared, not the ids. isToday is checked at call
        // time, so a default filter kept past midnight becomes active.
        if (profileIds.size() == (int) DatabaseManager.INSTANCE.getHelper().countProfiles()) {
            if (startDate == null && endDate != null &&
                    DateUtils.isToday(endDate.getTime()) && useToday && showAll) {
                if (selectedEventIds.isEmpty()) {
                    active = false;
                }
            }
        }

        return active;
    }

    /**
     * Resets filter parameters.
     */
    public void reset() {
        reloadProfiles();

        startDate = null;
        endDate = DateFormatter.INSTANCE.endOfDay(Calendar.getInstance()).getTime();
        useToday = true;
        showAll = true;

        selectedEventIds.clear();
    }

    /**
     * Reloads profiles
     */
    public void reloadProfiles() {
        // The list is cleared before refilling, so it holds each current profile exactly once,
        // which means all of them are selected.
        profileIds.clear();
        Iterable<Profile> profiles = DatabaseManager.INSTANCE.getHelper().getProfiles();
        List<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(profiles, 10));
        for (Profile profile : profiles) {
            ids.add(profile.getId());
        }
        profileIds.addAll(ids);
    }

    /**
     * @return startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return if should use the today
     */
    public boolean isUseToday() {
        return useToday;
    }

    /**
     * @return if should show all
     */
    public boolean isShowAll() {
        return showAll;
    }
}
