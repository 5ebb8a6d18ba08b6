/*
 * Shows events in a sectioned RecyclerView grouped by day, and keeps those day sections in step
 * with the database as events are completed, rescheduled, removed or changed. A LoadEventsTask
 * reads a page of filtered events off the main thread and buckets them into Section objects keyed
 * by day start. Its onPostExecute merges them into sections and registers each with the library
 * adapter. The EventActionListener callbacks change an event, write it through DatabaseManager,
 * then move it between sections with fine-grained notify calls, falling back to reload when the
 * target day has no loaded section.
 */
package com.meldaro.diaries.components.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.reminder.EventActionListener
import com.meldaro.diaries.components.holders.EventViewHolder
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Range
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.ViewUtils
import com.meldaro.diaries.util.filter.EventFilter
import com.meldaro.diaries.util.constants.IntentKeys
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.util.Date

open class HistoryAdapter(val context: Context) : SectionedRecyclerViewAdapter(), EventActionListener {

    companion object {
        /**
         * Shared by every adapter instance; its date bounds limit findSection and its flags drive
         * isHiddenByFilter.
         */
        val filter = EventFilter()
    }

    /**
     * Set when a load starts and cleared in onPostExecute, whether or not the task was cancelled.
     */
    var loading = false
    /**
     * Last section the load task appended to; only it may carry the progress footer.
     */
    var currentSection: Section? = null
    /**
     * start is compared with the loaded page size to detect the last page; end is reset to 0 by
     * reload and advanced by loadNextPage.
     */
    val paging = Range(30, 0)
    /**
     * Day-start date to section, in insertion order; filled only from the load task's copy in
     * onPostExecute and cleared by reload.
     */
    val sections: MutableMap<Date, Section> = LinkedHashMap()

    private var loadTask: LoadEventsTask? = null

    // Default header click; sections that keep it show no "all" link in their header
    private val headerClickAction: () -> Unit = {}

    protected open fun loadEvents(): List<Event> {
        return DatabaseManager.INSTANCE.helper.getFilteredEvents(filter, paging)
    }

    protected open fun hasMoreEvents(): Boolean {
        return DatabaseManager.INSTANCE.helper.countEvents() > 1
    }

    open fun isSectionHeaderEnabled(): Boolean {
        return true
    }

    /**
     * Returns null for dates outside the filter's bounds, so the event just leaves the list.
     * Within bounds the date is cut to the day start, the same key the load task uses; a day with
     * no loaded section throws IllegalStateException, which moveToDay treats as a signal to
     * reload.
     */
    private fun findSection(date: Date): Section? {
        val showFrom = filter.startDate
        val showTo = filter.endDate
        if (showFrom != null && date.before(showFrom)
                || showTo != null && date.after(showTo)) {
            return null
        }
        val dayBegin = DateFormatter.truncateTime(date)
        val normDate = DateFormatter.toCalendar(dayBegin).time
        if (!sections.containsKey(normDate)) {
            throw IllegalStateException()
        }
        return sections[normDate]
    }

    /**
     * The index is taken before removal because the notification needs the old position; an
     * emptied section is then hidden. A null section is ignored.
     */
    private fun removeFromSection(event: Event, section: Section?) {
        section?.let {
            val oldPosition = it.events.indexOf(event)
            it.events.remove(event)
            notifyItemRemovedFromSection(section, oldPosition)
            hideIfEmpty(it)
        }
    }

    private fun isHiddenByFilter(event: Event): Boolean {
        return event.isCompleted && filter.isUseToday || !event.isCompleted && filter.isShowAll
    }

    /**
     * The old section is found from the event's dates before they change; afterwards
     * findSectionFor would point at the new day.
     */
    override fun rescheduleEvent(event: Event, date: Date) {
        val dateSection: Section? = findSectionFor(event)
        if (event.isCompleted) {
            event.setCompleted(date)
        } else {
            event.defer(date)
        }
        moveToDay(event, dateSection, date)
    }

    private fun moveToDay(event: Event, oldSection: Section?, date: Date) {
        // The library's tag lookup is tried first; only when it yields no section for that day key
        // does findSection choose between null (outside the filter) and a reload.
        val newSection: Section? = getSection(DateFormatter.getDateKey(date)) as Section? ?: try {
            findSection(date)
        } catch (ie: IllegalStateException) {
            // The event is persisted here because moveEvent, which normally writes it, is skipped.
            DatabaseManager.INSTANCE.helper.updateEvent(event)
            reload()
            return
        }
        moveEvent(event, oldSection, newSection)
    }

    override fun editEvent(event: Event) {
        val intent = Intent(context, EditEventActivity::class.java)
        intent.putExtra(IntentKeys.instance.entityKey, event)
        context.startActivity(intent)
    }

    /**
     * Removes the event from its section and offers an undo snackbar. Section and index are
     * captured first so undo puts the event back where it was; the database is not touched here.
     */
    override fun insertEvent(event: Event) {
        val section = findSectionFor(event)
        val index = section.events.indexOf(event)
        removeEvent(event)
        val layout = (context as Activity).findViewById<FrameLayout>(R.id.container)
        ViewUtils.instance.showDeletedSnackbar(layout, event, View.OnClickListener {
            section.events.add(index, event)
            // Removal may have hidden the now-empty section, so a plain item insert would not
            // show; the section is made visible and the whole list refreshed.
            if (!section.isVisible) {
                section.isVisible = true
                notifyDataSetChanged()
            } else {
                notifyItemInsertedInSection(section, index)
            }
        })
    }

    /**
     * The event is written to the database first, whatever happens to the sections.
     */
    private fun moveEvent(event: Event, oldSection: Section?, newSection: Section?) {
        DatabaseManager.INSTANCE.helper.updateEvent(event)
        if (oldSection == null && newSection == null) return
        // Same day: only the order may change. For example, an event at index 0 that sorts to
        // index 2 is reported as a move from 0 to 2, then as changed at 2 so its row rebinds with
        // the new time.
        if (oldSection == newSection) {
            val oldPosition = newSection!!.events.indexOf(event)
            // Sort order follows isSectionHeaderEnabled: descending when headers are on, ascending
            // otherwise.
            newSection.sortEvents(isSectionHeaderEnabled())
            val newPosition = newSection.events.indexOf(event)
            notifyItemMovedInSection(newSection, oldPosition, newPosition)
            notifyItemChangedInSection(newSection, newPosition)
            return
        }
        if (oldSection != null) {
            removeFromSection(event, oldSection)
        }
        if (newSection != null) {
            newSection.events.add(event)
            newSection.sortEvents(isSectionHeaderEnabled())
            // A hidden section that has just received its first event is announced as newly
            // visible, which already covers the row, so no separate insert is sent.
            if (!showSectionIfSingle(newSection)) {
                val newPosition = newSection.events.indexOf(event)
                notifyItemInsertedInSection(newSection, newPosition)
            }

        }
    }

    private fun hideIfEmpty(section: Section) {
        if (section.events.isEmpty() && section.isVisible) {
            // The position is read while the section is still visible and handed to the library so
            // it can drop the rows from where the section stood.
            val itemCount = getSectionPosition(section)
            section.isVisible = false
            notifySectionChangedToInvisible(section, itemCount)
        }
    }

    private fun showSectionIfSingle(section: Section): Boolean {
        var shown = false
        if (section.events.size == 1 && !section.isVisible) {
            section.isVisible = true
            notifySectionChangedToVisible(section)
            shown = true
        }
        return shown
    }

    private fun removeEvent(event: Event) {
        val section = findSectionContaining(event)
        removeFromSection(event, section)
    }

    /**
     * Completed events are keyed by completion date, others by schedule, matching the grouping in
     * the load task. The date and a registered section for it must both exist, or this throws.
     */
    private fun findSectionFor(event: Event): Section {
        return if (event.isCompleted) getSection(DateFormatter.getDateKey(event.completed!!)) as Section
        else getSection(DateFormatter.getDateKey(event.schedule!!)) as Section
    }

    private fun updateEvent(event: Event) {
        // When isHiddenByFilter returns true the event moves to the day matching its new state: a
        // completed event goes from its scheduled day to its completion day. Otherwise the event
        // is only removed from the list and persisted.
        if (isHiddenByFilter(event)) {
            if (event.isCompleted) {
                moveToDay(event, getSection(DateFormatter.getDateKey(event.schedule!!)) as Section?, event.completed!!)
            } else {
                moveToDay(event, findSectionContaining(event), event.schedule!!)
            }
        } else {
            removeEvent(event)
            DatabaseManager.INSTANCE.helper.updateEvent(event)
        }
    }

    private fun findSectionContaining(event: Event): Section? {
        // Matches by id rather than equality, scanning every registered section; null when the
        // event is not shown.
        for (section in sectionsMap.values) {
            for (item in (section as Section).events) {
                if (item.id == event.id) {
                    return section
                }
            }
        }
        return null
    }

    private fun startLoading() {
        loading = true
        // A new task each time; it snapshots sections when constructed.
        loadTask = LoadEventsTask(this)
        TaskExecutor.execute(loadTask!!)
    }

    fun cancelLoading() {
        loadTask?.cancel(true)
    }

    override fun toggleCompleted(event: Event) {
        // Flips the completion state, then lets updateEvent move or drop the row.
        event.setCompleted(!event.isCompleted)
        updateEvent(event)
    }

    override fun onStatusChanged(event: Event, oldStatus: EventStatus, newStatus: EventStatus) {
        updateEvent(event)
    }

    open fun reload() {
        // Paging is reset and the running task cancelled before sections is cleared. Each task
        // fills its own copy of sections, so a cancelled one adds nothing to what the new load fills.
        paging.end = 0
        paging.isActive = false
        cancelLoading()
        removeAllSections()
        sections.clear()
        startLoading()
    }

    fun loadNextPage() {
        // Advancing end before loading asks for the following page; the task starts from the
        // current sections, so its results are added to them.
        if (!isLastPage) {
            paging.end++
            startLoading()
        }
    }

    val isLastPage: Boolean
        get() = paging.isActive


    /**
     * One day's group of events, laid out as event rows under a header with the day title, plus an
     * optional progress-bar footer.
     */
    inner class Section internal constructor(private val title: String, private val items: MutableList<Event> = ArrayList(), private val callback: EventActionListener,
                                             private var checkable: Boolean = true, private var swipeable: Boolean = false, var headerClick: () -> Unit = this@HistoryAdapter.headerClickAction) : io.github.luizgrp.sectionedrecyclerviewadapter.Section(SectionParameters.Builder(R.layout.item_event).headerResourceId(R.layout.item_main_header).footerResourceId(R.layout.view_progress_bar).build()) {

        init {
            // An empty section starts hidden; the footer stays off until the load task turns it on
            // for the last section.
            isVisible = !items.isEmpty()
            setHasFooter(false)
        }

        override fun getContentItemsTotal(): Int {
            return items.size
        }

        fun createItemViewHolder(view: View): EventViewHolder {
            return EventViewHolder(view, callback, checkable, swipeable)
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
            return createItemViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
            val titleView = holder.itemView.findViewById<TextView>(R.id.item_main_header)!!
            titleView.text = title
            val showAll = holder.itemView.findViewById<TextView>(R.id.item_main_header_all)!!
            // headerClick is compared by reference with the adapter's default lambda: only a
            // section given its own action shows the all link and gets a click listener. The
            // listener is cleared otherwise because holders are reused.
            showAll.visibility = if (headerClick != this@HistoryAdapter.headerClickAction) View.VISIBLE else View.GONE
            if (headerClick != this@HistoryAdapter.headerClickAction) {
                holder.itemView.setOnClickListener { headerClick() }
            } else {
                holder.itemView.setOnClickListener(null)
            }
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as EventViewHolder).bind(items[position])
        }

        val events: MutableList<Event>
            get() = items

        fun updateEvents(newEvents: List<Event>) {
            val previousItemsCount = items.size
            val nextItemsCount = newEvents.size
            items.clear()
            items.addAll(newEvents)
            // Item ranges are reported by count difference. Going from 5 to 3 items, indices 0..2
            // are reported changed and the 2 items from index 3 removed.
            if (nextItemsCount == 0) {
                if (previousItemsCount != 0) {
                    val itemCount = this@HistoryAdapter.getSectionPosition(this)
                    this@HistoryAdapter.notifyItemRangeRemovedFromSection(this, 0, previousItemsCount)
                    isVisible = false
                    this@HistoryAdapter.notifySectionChangedToInvisible(this, itemCount)
                }
            } else if (previousItemsCount == 0) {
                isVisible = true
                this@HistoryAdapter.notifySectionChangedToVisible(this)
            } else if (nextItemsCount == previousItemsCount) {
                this@HistoryAdapter.notifyItemRangeChangedInSection(this, 0, nextItemsCount)
            } else if (nextItemsCount < previousItemsCount) {
                this@HistoryAdapter.notifyItemRangeChangedInSection(this, 0, nextItemsCount)
                this@HistoryAdapter.notifyItemRangeRemovedFromSection(this, nextItemsCount, previousItemsCount - nextItemsCount)
            } else { // nextItemsCount > previousItemsCount
                this@HistoryAdapter.notifyItemRangeChangedInSection(this, 0, previousItemsCount)
                this@HistoryAdapter.notifyItemRangeInsertedInSection(this, previousItemsCount, nextItemsCount - previousItemsCount)
            }
        }




        /**
         * Lists of zero or one item are left as they are.
         */
        fun sortEvents(descending: Boolean) {
            if (descending) {
                if (items.size > 1) {
                    items.sortWith(DescendingEventComparator())
                }
            } else {
                if (items.size > 1) {
                    items.sortWith(AscendingEventComparator())
                }
            }
        }


        inner class AscendingEventComparator : Comparator<Event> {

            /**
             * Orders by completion date for completed events and by schedule otherwise; Kotlin's
             * compareValues places a null date first.
             */
            override fun compare(lhs: Event, rhs: Event): Int {
                return compareValues(if(lhs.isCompleted) lhs.completed else lhs.schedule,
                        if (rhs.isCompleted) rhs.completed else rhs.schedule)
            }
        }

        inner class DescendingEventComparator : Comparator<Event> {

            /**
             * The same keys with the arguments swapped, so later dates come first and null dates
             * last.
             */
            override fun compare(lhs: Event, rhs: Event): Int {
                return compareValues(if (rhs.isCompleted) rhs.completed else rhs.schedule,
                        if(lhs.isCompleted) lhs.completed else lhs.schedule)

            }
        }
    }

    inner class LoadEventsTask(private val adapter: HistoryAdapter) : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Copies the current sections so the task adds to what is already shown without changing
         * sections off the main thread; the Section objects themselves are shared.
         */
        private val loaded: MutableMap<Date, Section> = LinkedHashMap(sections)

        override fun doInBackground(vararg params: Void?): Void? {
            val events = loadEvents()
            val haveMore = hasMoreEvents()
            var pos = 0
            for (e in events) {
                ++pos
                // Cancellation is checked once per event, and the partial result is dropped.
                if (isCancelled) {
                    loaded.clear()
                    return null
                }
                // Grouping key: day start of the completion date for completed events, otherwise
                // of the schedule, matching findSectionFor.
                val best = if (e.isCompleted) e.completed else e.schedule
                val dayBegin = DateFormatter.truncateTime(best!!)
                val dayStart = DateFormatter.toCalendar(dayBegin).time
                val section: Section
                if (loaded.containsKey(dayStart)) {
                    section = loaded[dayStart]!!
                } else {
                    val title = DateFormatter.formatTitle(context, dayStart)
                    // New sections never get a checkbox, and get swipeable rows only if
                    // hasMoreEvents held at the start of this load.
                    section = Section(title = title, callback = adapter, checkable = false, swipeable = haveMore)
                    section.isVisible = true
                    loaded[dayStart] = section
                }
                section.events.add(e)
                // Only the most recently used section keeps its footer at the end, and only when more
                // pages remain.
                if (currentSection != null) {
                    currentSection?.setHasFooter(false)
                }
                currentSection = section
            }
            // A page shorter than paging.start sets paging.isActive, which isLastPage returns, so
            // loadNextPage stops requesting further pages.
            paging.isActive = events.size < paging.start
            if (currentSection != null) {
                currentSection?.setHasFooter(!paging.isActive)
            }
            return null
        }

        override fun onPostExecute(v: Void?) {
            loading = false
            // A cancelled task leaves sections as reload left them.
            if (!isCancelled) {
                sections.putAll(loaded)
                // Every section, old and new, is registered again under its day key, and the whole
                // list is then refreshed.
                for ((key, section) in sections) {
                    this@HistoryAdapter.addSection(DateFormatter.getDateKey(key), section)
                }
                notifyDataSetChanged()
            }
        }
    }

}
