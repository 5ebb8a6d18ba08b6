/*
 * Shows a paged history list for the Reminder passed in the fragment's arguments. onAttach builds
 * the adapter, so it exists before setupViews binds it to the recycler and starts the first load.
 * A scroll listener asks the adapter for the next page near the end of the list, guarded by its
 * loading and last-page flags. onDestroyView cancels any pending load.
 */
package com.meldaro.diaries.ui.fragments

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.HistoryAdapter
import com.meldaro.diaries.components.adapters.ProfileEventsLoader
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.ui.fragment.BaseBroadcastFragment
import com.meldaro.diaries.util.constants.IntentKeys

import kotlinx.android.synthetic.main.fragment_history.*

open class ReminderDetailsFragment : BaseBroadcastFragment() {

    override fun getCount(): Int {
        return R.string.general_multiple_events
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_history
    }

    override fun setupViews() {
        recycler_view.setProgressBar(progress_bar)
        recycler_view.setEmptyView(empty_view)
        val layoutManager = recycler_view.layoutManager as LinearLayoutManager
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Request the next page once the list is scrolled close to its end
                if (!adapter.loading && !adapter.isLastPage) {
                    // Loads when the last visible position is within two of the end; with 20
                    // items, positions 18 and 19 pass, since 20 <= 18 + 2.
                    if (totalItemCount <= lastVisibleItem + 2) {
                        // Set before posting so further scroll callbacks see loading and queue
                        // no second page request.
                        adapter.loading = true
                        recyclerView.post { adapter.loadNextPage() }
                    }
                }
            }
        })
        empty_view_text.setText(R.string.events_list_empty)
        empty_view_image.setImageDrawable(null)
        recycler_view.setAdapter(adapter)
        // Triggers the first page load once the adapter is attached.
        onDataChanged()
    }

    override fun onDataChanged() {
        // The reload is skipped when the fragment has no view, and otherwise runs on the view's
        // message queue.
        view?.post {
            (recycler_view.adapter as HistoryAdapter).reload()
        }
    }

    // Assigned in onAttach; any access before attach throws.
    private lateinit var adapter: HistoryAdapter

    protected open fun createAdapter(): HistoryAdapter {
        val entity = (arguments?.getSerializable(IntentKeys.instance.entityKey) as Reminder)
        // A missing or non-Reminder argument makes the cast throw.
        return ProfileEventsLoader(context!!, entity.id)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adapter = createAdapter()
    }

    override fun onDestroyView() {
        // Stops in-flight page loads before the views they would fill are torn down.
        adapter.cancelLoading()
        super.onDestroyView()
    }
}
