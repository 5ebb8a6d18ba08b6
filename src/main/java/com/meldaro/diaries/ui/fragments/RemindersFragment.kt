/*
 * Shows the current profile's reminders in a list, loading them from the database helper during
 * view setup and again on each data change or profile selection. Every load is posted to the
 * handler and replaces the adapter's items with a mutable copy of the query result.
 */
package com.meldaro.diaries.ui.fragments

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.EntityAdapter
import com.meldaro.diaries.components.adapters.RemindersAdapter
import com.meldaro.diaries.components.callbacks.ProfileListener
import com.meldaro.diaries.components.callbacks.Refreshable
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.ui.fragment.BaseBroadcastFragment
import kotlinx.android.synthetic.main.fragment_reminders.*

class RemindersFragment : BaseBroadcastFragment(), ProfileListener, Refreshable {

    override fun onProfileSelected(profile: Profile) {
        onDataChanged()
    }

    override fun getCount(): Int =
        0

    override fun getLayoutRes(): Int =
        R.layout.fragment_reminders

    override fun setupViews() {
        recycler_view.setProgressBar(progress_bar)
        recycler_view.setEmptyView(empty_view)
        empty_view_text.setText(R.string.reminders_list_empty)
        empty_view_image.setImageResource(R.drawable.empty_list_reminders)
        recycler_view.adapter = RemindersAdapter(context!!)

        // Loads the list right after the adapter is attached, so it is populated on first display.
        onDataChanged()
    }

    override fun onDataChanged() {
        // The query and setItems both run inside the posted block, so they use whichever profile
        // is current when the block executes, not when it was posted.
        handler.post {
            // The cast to EntityAdapter<Reminder> cannot be checked at runtime because of type
            // erasure.
            @Suppress("UNCHECKED_CAST")
            (recycler_view.adapter as EntityAdapter<Reminder>)
                    .setItems(DatabaseManager.INSTANCE.helper.remindersForCurrentProfile.toMutableList())
        }
    }
}
