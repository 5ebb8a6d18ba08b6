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

    private val upcomingSection = HistoryAdapter.Section(context.getString(R.string.main_list_upcoming), callback = this, headerClickAction = { applyFilters(false, true, DateFormatter.getDayStart(Calendar.getInstance()).time, null) })
    private val missedSection = HistoryAdapter.Section(context.getString(R.string.main_list_missed), callback = this, headerClickAction = { applyFilters(false, true, null, DateFormatter.getDayEnd(Calendar.getInstance()).time) })
    private val historySection = HistoryAdapter.Section(context.getString(R.string.main_list_history), callback = this, headerClickAction = { this.applyFilters(true, false, null, null) })

    private fun sectionFor(status: EventStatus): Section {
        return when (status) {
            EventStatus.Deferred, EventStatus.Scheduled -> upcomingSection
            EventStatus.Missed -> missedSection
            EventStatus.Completed -> historySection
            else -> throw IllegalArgumentException("Unsupported event status: " + status)
        }
    }

    private fun applyFilters(useToday: Boolean, showAll: Boolean, startDate: Date?, endDate: Date?) {
        val filter = HistoryAdapter.filter
        filter.useToday = useToday
        filter.showAll = showAll
        filter.startDate = startDate
        filter.endDate = endDate
        filter.selectedEventIds.clear()
        filter.profileIds.clear()
        filter.profileIds.add(Prefs.getCurrentProfile(context))
        (context as MainActivity).selectHistoryTab()
    }

    private fun refreshSections(vararg sections: Section) {
        for (section in sections) {
            val events = loadSectionEvents(section)
            section.events.clear()
            section.events.addAll(events)
            section.isVisible = events.isNotEmpty()
            a(section)
        }
    }

    private fun loadSectionEvents(section: Section): List<Event> {
        val profileId = Prefs.getCurrentProfile(context)
        when (true) {
            section == upcomingSection -> return DatabaseManager.instance.getUpcomingEvents(profileId).toMutableList()
            section == missedSection -> return DatabaseManager.instance.getMissedEvents(profileId).toMutableList()
            section == historySection -> {
                val filter = EventFilter()
                filter.profileIds.clear()
                filter.showAll = false
                filter.endDate = null
                filter.profileIds.add(Prefs.getCurrentProfile(context))
                return DatabaseManager.instance.getHistoryEvents(filter, Range(5L)).toMutableList()
            }
            else -> throw IllegalArgumentException("Unsupported section")
        }
    }


    /*
     *   EventActionListener
     */

    override fun toggleCompleted(event: Event) {
        val oldStatus = event.status
        event.setCompleted(!event.isCompleted)
        onStatusChanged(event, oldStatus, event.status)
    }

    override fun onStatusChanged(event: Event, oldStatus: EventStatus, newStatus: EventStatus) {
        DatabaseManager.instance.saveEvent(event)
        val oldSection = sectionFor(oldStatus)
        val newSection = sectionFor(newStatus)
        oldSection.updateEvents(loadSectionEvents(oldSection))
        newSection.updateEvents(loadSectionEvents(newSection))
    }

    override fun rescheduleEvent(event: Event, date: Date) {
        val oldStatus = event.status
        if (event.isCompleted) {
            event.setCompleted(date)
        } else {
            event.defer(date)
        }

        if (oldStatus == event.status) {
            // section didn't changed

            DatabaseManager.instance.saveEvent(event)
            val section = sectionFor(event.status)
            val oldIndex = section.events.indexOf(event)
            section.sortEvents(section == historySection)
            val newIndex = section.events.indexOf(event)
            d(section, oldIndex, newIndex)
            d(section, newIndex)
        } else {
            // move to other section
            onStatusChanged(event, oldStatus, event.status)
        }
    }

    override fun insertEvent(event: Event) {
        val section = sectionFor(event.status)
        val index = section.events.indexOf(event)
        section.events.remove(event)

        c(section, index)
        if (section.events.isEmpty()) {
            val sectionIndex = b(section)
            section.isVisible = false
            e(section, sectionIndex)
        }

        //show undo
        val container = (context as Activity).findViewById<FrameLayout>(R.id.container)
        ViewUtils.showDeletedSnackbar(container, event, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!section.isVisible) {
                    section.isVisible = true
                    c(section)
                }
                section.events.add(index, event)
                b(section, index)
            }
        })
    }

    override fun reload() {
        resetState()
        refreshSections()
        notifyDataSetChanged()
    }
}
