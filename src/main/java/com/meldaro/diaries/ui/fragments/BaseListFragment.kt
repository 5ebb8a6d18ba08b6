package com.meldaro.diaries.ui.fragments

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.HistoryAdapter
import com.meldaro.diaries.ui.fragment.BaseBroadcastFragment

import kotlinx.android.synthetic.main.fragment_list.*

/**
 * An event list (fragment_list) with its progress bar and empty view. The adapter comes from
 * createAdapter when the fragment is attached; onDataChanged reloads it, and scrolling near the end
 * loads the next page.
 */
abstract class BaseListFragment : BaseBroadcastFragment() {

    protected lateinit var adapter: HistoryAdapter

    protected abstract fun createAdapter(): HistoryAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_list
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adapter = createAdapter()
    }

    override fun setupViews() {
        onFragmentReady()
    }

    /**
     * Runs once the view exists: binds the list to its progress bar, empty view and adapter, then
     * loads the first page.
     */
    open fun onFragmentReady() {
        recycler_view.setProgressBar(progress_bar)
        recycler_view.setEmptyView(empty_view)
        val layoutManager = recycler_view.layoutManager as LinearLayoutManager
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!adapter.loading && !adapter.isLastPage
                        && layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + 2) {
                    adapter.loading = true
                    // RecyclerView allows no adapter changes from inside a scroll callback.
                    recyclerView.post { adapter.loadNextPage() }
                }
            }
        })
        recycler_view.adapter = adapter
        onDataChanged()
    }

    override fun onDataChanged() {
        adapter.reload()
    }

    /**
     * The root view; throws while there is none. The support library's Fragment has no such
     * method.
     */
    fun requireView(): View = view!!

    override fun onDestroyView() {
        adapter.cancelLoading()
        super.onDestroyView()
    }
}
