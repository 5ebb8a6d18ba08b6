/*
 * Shows the diary history list and a filter panel that it injects into the host activity's shared
 * app bar. When the fragment is ready, the filter layout is inflated asynchronously into the app
 * bar. setupFilterViews then wires the profile, category, toggle and date controls to the shared
 * HistoryAdapter.filter object. Every filter change goes through refreshContent, which updates the
 * filter icon, the reset item and the empty text, then hands off to onDataChanged. The updatingUi
 * flag suppresses those refreshes while code is writing filter values to widgets in bulk.
 * onDestroyView removes the injected panel again.
 */
package com.meldaro.diaries.ui.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.view.AsyncLayoutInflater
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.components.adapters.HistoryAdapter
import com.meldaro.diaries.components.adapters.ProfileFilterAdapter
import com.meldaro.diaries.components.callbacks.BackPressHandler
import com.meldaro.diaries.components.callbacks.listeners.SpinnerSelectionTracker
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.DiaryHelper
import com.meldaro.diaries.util.ViewUtils
import java.util.Calendar
import java.util.Date

class HistoryFragment : BaseListFragment(), BackPressHandler {
    /**
     * Belongs to the host activity, not to this fragment. It is set in onAttach, or in
     * onFragmentReady if it is still null.
     */
    private var appBar: AppBarLayout? = null
    private lateinit var filterIcon: ImageView
    /**
     * True while the filter panel is expanded. It is flipped by the icon listener and cleared by
     * handleBackPress.
     */
    private var filterOpen: Boolean = false
    /**
     * While true, refreshContent returns at once, so a batch of widget and filter updates ends in
     * at most one refresh instead of one per change.
     */
    private var updatingUi: Boolean = false
    private lateinit var filterReset: MenuItem

    // Toggles the filter panel inside the collapsing app bar
    private val filterIconClickListener = View.OnClickListener {
        // Closing only collapses the app bar and rotates the icon back. The filter layout stays
        // visible inside the collapsed bar.
        if (filterOpen) {
            closeFilterPanel()
        } else {
            val collapsingToolbar = appBar!!.findViewById<LinearLayout>(R.id.filter_layout)
            collapsingToolbar!!.visibility = View.VISIBLE
            val profileSwitcher = appBar!!.findViewById<RecyclerView>(R.id.profile_switcher)
            // INVISIBLE rather than GONE, so the profile switcher keeps its space while the filter
            // panel covers it.
            profileSwitcher!!.visibility = View.INVISIBLE
            appBar!!.setExpanded(true, true)
            it.animate().rotation(90f).setDuration(200).start()
        }
        // Flipped after either branch, so this flag always matches the state the branch just
        // produced.
        filterOpen = !filterOpen
    }

    private fun setupFilterViews(view: View) {
        view.findViewById<ImageView>(R.id.filter_date_icon)!!.setImageResource(R.drawable.icon_calendar)

        // The profile filter row appears only with two or more profiles. With one profile there is
        // nothing to choose between, so the row is GONE.
        if (DatabaseManager.INSTANCE.helper.countProfiles() > 1) {
            view.findViewById<RecyclerView>(R.id.filter_profiles)!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The adapter edits the shared filter itself and calls back into refreshContent after
            // each change.
            view.findViewById<RecyclerView>(R.id.filter_profiles)!!.adapter = ProfileFilterAdapter(HistoryAdapter.filter, DatabaseManager.INSTANCE.helper.profiles.toMutableList(), Runnable { refreshContent() })
        } else {
            view.findViewById<RecyclerView>(R.id.filter_profiles)!!.visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.edit_category_icon)!!.setImageResource(R.drawable.edit_category)
        ViewCompat.setBackgroundTintList(view.findViewById<NDSpinner>(R.id.edit_category)!!, ColorStateList.valueOf(Color.WHITE))
        val categories = DatabaseManager.INSTANCE.helper.categories
        view.findViewById<NDSpinner>(R.id.edit_category)!!.adapter = object : CategoriesAdapter(context!!, categories, true, false) {
            override val noParentLabel: String
                get() = getString(R.string.main_list_filter_all)

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val dropdownView = super.getDropDownView(position, convertView, parent)
                dropdownView.setBackgroundColor(Color.WHITE)
                return dropdownView
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = super.getView(position, convertView, parent)
                (view.findViewById<View>(android.R.id.text1) as TextView).setTextColor(Color.WHITE)
                return view
            }
        }

        // Only the first stored id is preselected. When a parent category was chosen, the stored
        // list begins with the parent's id, followed by the ids of its children.
        if (!HistoryAdapter.filter.selectedEventIds.isEmpty()) {
            ViewUtils.instance.selectItemById(view.findViewById(R.id.edit_category), HistoryAdapter.filter.selectedEventIds[0])
        }

        view.findViewById<NDSpinner>(R.id.edit_category)!!.setOnItemSelectedListener(object : SpinnerSelectionTracker() {
            init {
                markSelectedByUser()
            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // While the flag raised in init is set, the callback only calls resetSelection and
                // leaves the filter untouched.
                if (isSelectedByUser) {
                    resetSelection()
                } else {
                    HistoryAdapter.filter.selectedEventIds.clear()

                    // -1 stands for all categories
                    if (l != -1L) {
                        // The list starts as [l], and collectChildIds adds the chosen category's
                        // child ids from the same category list. Choosing a parent therefore
                        // filters on its whole subtree.
                        val selectedIds = mutableListOf(l)
                        DiaryHelper.INSTANCE.collectChildIds(categories, selectedIds, l)
                        HistoryAdapter.filter.selectedEventIds.addAll(selectedIds)
                    }

                    refreshContent()
                }
            }
        })

        view.findViewById<TextView>(R.id.filter_button_events)!!.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            // The events toggle drives isUseToday and the reminders toggle drives isShowAll. Each
            // one mirrors its button's selected state after the flip.
            HistoryAdapter.filter.isUseToday = view.isSelected
            refreshContent()
        }
        view.findViewById<TextView>(R.id.filter_button_reminders)!!.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            HistoryAdapter.filter.isShowAll = view.isSelected
            refreshContent()
        }
        view.findViewById<TextView>(R.id.filter_date_from)!!.setOnClickListener { showDatePicker(true) }
        view.findViewById<TextView>(R.id.filter_date_to)!!.setOnClickListener { showDatePicker(false) }

        // Showing what we have now to the user
        updatingUi = true
        view.findViewById<TextView>(R.id.filter_button_events)!!.isSelected = HistoryAdapter.filter.isUseToday
        view.findViewById<TextView>(R.id.filter_button_reminders)!!.isSelected = HistoryAdapter.filter.isShowAll
        updateDateFilter(true, HistoryAdapter.filter.startDate)
        updateDateFilter(false, HistoryAdapter.filter.endDate)
        updatingUi = false
    }

    private fun showDatePicker(fromDate: Boolean) {
        val calendar = Calendar.getInstance()

        // Picking a start date when none is set falls through to the end date. For example, with
        // no start date and an end date of the 20th, the picker opens on the 20th. With neither
        // date set, it opens on today.
        if (fromDate && HistoryAdapter.filter.startDate != null) {
            calendar.time = HistoryAdapter.filter.startDate
        } else if (HistoryAdapter.filter.endDate != null) {
            calendar.time = HistoryAdapter.filter.endDate
        }

        val dialog = DatePickerDialog(context!!, { datePicker, year, month, dayOfMonth ->
            // Only react while the picker is on screen
            if (datePicker.isShown) {
                // The calendar is reused, so its time of day is then normalised: start of day for
                // the lower bound and end of day for the upper bound. This makes both chosen days
                // fully included in the range.
                calendar.set(year, month, dayOfMonth)
                val date: Date

                if (fromDate) {
                    date = DateFormatter.startOfDay(calendar).time
                } else {
                    date = DateFormatter.endOfDay(calendar).time
                }

                updateDateFilter(fromDate, date)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), DatePickerCancelListener(dialog))
        // Clear writes null, which updateDateFilter shows as the not-set label.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_button_clear)) { _, _ -> updateDateFilter(fromDate, null) }
        dialog.show()
    }

    /**
     * Writes the bound into the shared filter, updates the matching label and refreshes. The
     * labels are looked up through appBar, so the filter layout must already be attached there.
     */
    private fun updateDateFilter(fromDate: Boolean, date: Date?) {
        if (fromDate) {
            HistoryAdapter.filter.startDate = date
            appBar!!.findViewById<TextView>(R.id.filter_date_from)!!.text = if (date == null) getString(R.string.main_list_filter_not_set) else DateFormatter.formatDate(context!!, date)
        } else {
            HistoryAdapter.filter.endDate = date
            appBar!!.findViewById<TextView>(R.id.filter_date_to)!!.text = if (date == null) getString(R.string.main_list_filter_not_set) else DateFormatter.formatDate(context!!, date)
        }
        refreshContent()
    }

    private fun closeFilterPanel() {
        appBar!!.setExpanded(false, true)
        filterIcon.animate().rotation(0f).setDuration(200).start()
    }

    /**
     * Uses filterIcon and filterReset, which are lateinit. Calling this before onCreateOptionsMenu
     * has run throws UninitializedPropertyAccessException.
     */
    private fun refreshContent() {
        if (updatingUi) return

        // Shows the progress bar and hides both the list and the empty view until onDataChanged
        // delivers the new data.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)!!.visibility = View.VISIBLE
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.recycler_view)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.empty_view)!!.visibility = View.GONE

        val filterActive = HistoryAdapter.filter.isActive
        filterIcon.setImageResource(if (filterActive) R.drawable.icon_filter_activated else R.drawable.icon_filter)
        filterReset.isVisible = filterActive
        // The empty text tells the user whether the list is empty because of the filter or because
        // there is no history at all.
        requireView().findViewById<AppCompatTextView>(R.id.empty_view_text)!!.setText(if (filterActive) R.string.filter_list_empty else R.string.history_list_empty)

        onDataChanged()
    }

    /**
     * Resets the shared filter, then redraws every control from it under updatingUi, so exactly
     * one refresh runs at the end.
     */
    private fun resetFilters() {
        updatingUi = true
        HistoryAdapter.filter.reset()
        updateDateFilter(true, HistoryAdapter.filter.startDate)
        updateDateFilter(false, HistoryAdapter.filter.endDate)
        // Both toggles are marked selected here, whatever values reset gave the filter fields.
        appBar!!.findViewById<TextView>(R.id.filter_button_events)!!.isSelected = true
        appBar!!.findViewById<TextView>(R.id.filter_button_reminders)!!.isSelected = true
        // The profile adapter reads the shared filter, so redrawing it reflects the reset profile
        // selection.
        appBar!!.findViewById<RecyclerView>(R.id.filter_profiles)!!.adapter?.notifyDataSetChanged()
        appBar!!.findViewById<NDSpinner>(R.id.edit_category)!!.setSelection(0)
        updatingUi = false
        refreshContent()
    }

    override fun getCount() = R.string.navigation_history

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The app bar comes from the host activity's layout, looked up by an id in a different R
        // class.
        appBar = (context as Activity).findViewById(com.meldaro.diaries.pets.R.id.app_bar)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.filter, menu)
        filterReset = menu.findItem(R.id.filter_reset)
        filterReset.isVisible = HistoryAdapter.filter.isActive
        filterIcon = menu.findItem(R.id.filter_button).actionView as ImageView
        filterIcon.setOnClickListener(filterIconClickListener)
    }

    override fun onFragmentReady() {
        if (appBar == null) {
            appBar = activity!!.findViewById(com.meldaro.diaries.pets.R.id.app_bar)
        }
        super.onFragmentReady()
        setHasOptionsMenu(true)
        requireView().findViewById<AppCompatTextView>(R.id.empty_view_text)!!.setText(R.string.history_list_empty)
        requireView().findViewById<AppCompatImageView>(R.id.empty_view_image)!!.setImageResource(R.drawable.empty_list_history)

        // Inflation runs off the main thread, and the callback may arrive after the fragment is
        // gone. The isAdded check prevents touching a detached fragment.
        val contentInflater = AsyncLayoutInflater(context!!)
        val placeholder = appBar!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        contentInflater.inflate(R.layout.layout_filter, placeholder, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                if (!isAdded) {
                    return
                }
                // The view is attached before setupFilterViews runs, because updateDateFilter
                // finds its labels through appBar. Index 0 places the panel first among the
                // toolbar layout's children.
                parent!!.addView(view, 0)
                setupFilterViews(view)
            }
        })
    }

    /**
     * The app bar outlives this fragment. Its injected panel is removed, and the profile switcher
     * and toolbar are made visible for the next screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        appBar!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)!!.removeView(appBar!!.findViewById(R.id.filter_layout))
        appBar!!.findViewById<RecyclerView>(R.id.profile_switcher)!!.visibility = View.VISIBLE
        appBar!!.findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.filter_reset) {
            resetFilters()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Back is consumed only to close an open filter panel. Otherwise it is left to the caller.
     */
    override fun handleBackPress(): Boolean {
        if (filterOpen) {
            closeFilterPanel()
            filterOpen = false
            return true
        }
        return false
    }

    override fun createAdapter(): HistoryAdapter {
        return HistoryAdapter(context!!)
    }

    /**
     * The cancel button dismisses through cancel(), so the date callback does not run and the
     * filter is unchanged.
     */
    private class DatePickerCancelListener(private val dialog: DatePickerDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
            dialog.cancel()
        }
    }
}
