/*
 * Shows events in three collapsible sections (upcoming, missed and history), each filled from the
 * database for the current profile and hidden when it has no events. Each event status maps to one
 * section, so a status change from the event actions saves the event and reloads the old and new
 * sections. Tapping a section header writes date and profile limits into the filter shared through
 * HistoryAdapter and then switches the activity to its history tab. The context must be a
 * MainActivity for the header clicks and an Activity for the undo snackbar.
 */
package com.meldaro.diaries.components.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.meldaro.diaries.R
import com.meldaro.diaries.util.filter.EventFilter
import com.meldaro.diaries.components.callbacks.reminder.EventActionListener
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.Range
import com.meldaro.diaries.util.ViewUtils
import java.util.Calendar
import java.util.Date

class EventsSectionAdapter(context: Context) : HistoryAdapter(context), EventActionListener {

    /**
     * Upcoming shows all events from the start of today with no end date. Missed shows all events
     * up to the end of today. History turns on the today mode with no dates.
     */
    private val upcomingSection = Section(context.getString(R.string.main_list_upcoming), callback = this, headerClick = { applyFilters(false, true, DateFormatter.startOfDay(Calendar.getInstance()).time, null) })
    private val missedSection = Section(context.getString(R.string.main_list_missed), callback = this, headerClick = { applyFilters(false, true, null, DateFormatter.endOfDay(Calendar.getInstance()).time) })
    private val historySection = Section(context.getString(R.string.main_list_history), callback = this, headerClick = { this.applyFilters(true, false, null, null) })

    /**
     * Deferred and Scheduled share the upcoming section, so moving between those two statuses
     * keeps the event in place.
     */
    private fun sectionFor(status: EventStatus): Section {
        return when (status) {
            EventStatus.Deferred, EventStatus.Scheduled -> upcomingSection
            EventStatus.Missed -> missedSection
            EventStatus.Completed -> historySection
            else -> throw IllegalArgumentException("Unsupported event status: " + status)
        }
    }

    private fun applyFilters(useToday: Boolean, showAll: Boolean, startDate: Date?, endDate: Date?) {
        // The filter is shared and changed in place, so every field is set here and nothing is
        // kept from an earlier header click.
        val filter = HistoryAdapter.filter
        filter.isUseToday = useToday
        filter.isShowAll = showAll
        filter.startDate = startDate
        filter.endDate = endDate
        filter.selectedEventIds.clear()
        filter.profileIds.clear()
        // The filter is narrowed to the current profile only, matching what the sections
        // themselves show.
        filter.profileIds.add(Prefs.INSTANCE.getCurrentProfile(context))
        (context as MainActivity).selectHistoryTab()
    }

    /**
     * Sections are refilled and added in the order given, which sets their order on screen.
     */
    private fun refreshSections(vararg sections: Section) {
        for (section in sections) {
            val events = loadSectionEvents(section)
            section.events.clear()
            section.events.addAll(events)
            // An empty section is still added but marked invisible, so the undo path in
            // insertEvent can show it again later.
            section.isVisible = events.isNotEmpty()
            addSection(section)
        }
    }

    private fun loadSectionEvents(section: Section): List<Event> {
        val profileId = Prefs.INSTANCE.getCurrentProfile(context)
        // Each branch checks its section condition against true, so the first section that matches
        // decides which query runs.
        when (true) {
            section == upcomingSection -> return DatabaseManager.INSTANCE.helper.getUpcomingEvents(profileId).toMutableList()
            section == missedSection -> return DatabaseManager.INSTANCE.helper.getMissedEvents(profileId).toMutableList()
            section == historySection -> {
                // History uses a new filter built here, not the shared one, so header clicks do
                // not change what this section loads.
                val filter = EventFilter()
                filter.profileIds.clear()
                filter.isShowAll = false
                filter.endDate = null
                filter.profileIds.add(Prefs.INSTANCE.getCurrentProfile(context))
                return DatabaseManager.INSTANCE.helper.getFilteredEvents(filter, Range(5L, -1L)).toMutableList()
            }
            else -> throw IllegalArgumentException("Unsupported section")
        }
    }


    /*
     *   EventActionListener
     */

    override fun toggleCompleted(event: Event) {
        val oldStatus = event.status
        // Flipping completion decides the new status, and onStatusChanged moves the event to that
        // status's section.
        event.setCompleted(!event.isCompleted)
        onStatusChanged(event, oldStatus, event.status)
    }

    override fun onStatusChanged(event: Event, oldStatus: EventStatus, newStatus: EventStatus) {
        // The event is saved before either section reloads, so both reads see the new status.
        DatabaseManager.INSTANCE.helper.updateEvent(event)
        val oldSection = sectionFor(oldStatus)
        val newSection = sectionFor(newStatus)
        // When old and new status map to the same section, that section is simply reloaded twice.
        oldSection.updateEvents(loadSectionEvents(oldSection))
        newSection.updateEvents(loadSectionEvents(newSection))
    }

    override fun rescheduleEvent(event: Event, date: Date) {
        val oldStatus = event.status
        // A completed event gets a new completion date, and any other event is deferred to the
        // date.
        if (event.isCompleted) {
            event.setCompleted(date)
        } else {
            event.defer(date)
        }

        // When the status did not change, the event stays in its section and only its place in the
        // order may change.
        if (oldStatus == event.status) {
            // section didn't changed

            DatabaseManager.INSTANCE.helper.updateEvent(event)
            val section = sectionFor(event.status)
            // The index is read before sorting, so the move notification goes from the old row to
            // the new one.
            val oldIndex = section.events.indexOf(event)
            // The sort flag is true only for the history section.
            section.sortEvents(section == historySection)
            val newIndex = section.events.indexOf(event)
            notifyItemMovedInSection(section, oldIndex, newIndex)
            notifyItemChangedInSection(section, newIndex)
        } else {
            // move to other section
            onStatusChanged(event, oldStatus, event.status)
        }
    }

    /**
     * Removes the event from its section and offers undo through a snackbar.
     */
    override fun insertEvent(event: Event) {
        val section = sectionFor(event.status)
        val index = section.events.indexOf(event)
        section.events.remove(event)

        // The row is removed before the section is hidden, so its position is still valid when the
        // removal is reported.
        notifyItemRemovedFromSection(section, index)
        if (section.events.isEmpty()) {
            // The section position is read before the section is marked invisible.
            val sectionIndex = getSectionPosition(section)
            section.isVisible = false
            notifySectionChangedToInvisible(section, sectionIndex)
        }

        //show undo
        val container = (context as Activity).findViewById<FrameLayout>(R.id.container)
        ViewUtils.instance.showDeletedSnackbar(container, event, object : View.OnClickListener {
            override fun onClick(v: View) {
                // A section hidden by the removal is made visible before the row is put back, so
                // the insert lands in a shown section.
                if (!section.isVisible) {
                    section.isVisible = true
                    notifySectionChangedToVisible(section)
                }
                // The event goes back at its old index. This only changes the list and its rows,
                // and no database call is made here.
                section.events.add(index, event)
                notifyItemInsertedInSection(section, index)
            }
        })
    }

    override fun reload() {
        // All sections are removed first, so refreshSections adds them back in a fixed order.
        removeAllSections()
        refreshSections(upcomingSection, missedSection, historySection)
        notifyDataSetChanged()
    }
}
