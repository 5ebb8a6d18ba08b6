/*
 * Displays events in a sectioned list and reloads its adapter whenever a profile is selected or
 * data changes. Reload requests are posted to the handler, and if the list view does not exist
 * yet, pendingRefresh records the request so setupViews can replay it once a fresh adapter is
 * attached.
 */
package com.meldaro.diaries.ui.fragments

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.EventsSectionAdapter
import com.meldaro.diaries.components.callbacks.ProfileListener
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.fragment.BaseBroadcastFragment
import kotlinx.android.synthetic.main.fragment_main.*

class MainFragment : BaseBroadcastFragment(), ProfileListener {

    // Set when a reload was requested before the list view existed
    private var pendingRefresh: Boolean = false

    override fun getCount(): Int = 0

    override fun getLayoutRes(): Int = R.layout.fragment_main

    override fun onProfileSelected(profile: Profile) {
        onDataChanged()
    }

    override fun setupViews() {
        main_recycler_view.setProgressBar(progress_bar)
        main_recycler_view.setEmptyView(empty_view)
        empty_view_text.setText(R.string.main_list_empty)
        empty_view_image.setImageResource(R.drawable.empty_list_main)

        main_recycler_view.adapter = EventsSectionAdapter(context!!)
        // A reload requested while the views were missing is applied once here, then the flag is
        // cleared so later setups do not reload again.
        if (pendingRefresh) {
            (main_recycler_view.adapter as EventsSectionAdapter).reload()
            pendingRefresh = false
        }
    }

    override fun onDataChanged() {
        handler.post {
            if (main_recycler_view == null) {
                pendingRefresh = true
            } else {
                (main_recycler_view.adapter as EventsSectionAdapter).reload()
            }
        }
    }
}
