/*
 * Reuses the categories list screen to show stored profiles, with an adapter whose item clicks
 * open the chosen profile. It keeps the parent's setup order and then clears the empty-state text
 * and image and hides the progress bar. Loading is overridden so that it matches the
 * ProfilesAdapter cast. The add action opens the profile editor or, past the free limit, the
 * settings screen.
 */
package com.meldaro.diaries.ui.fragment.info

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.ProfilesAdapter
import com.meldaro.diaries.components.callbacks.ItemClickListener
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.constants.IntentKeys

import kotlinx.android.synthetic.main.fragment_list.*

class ProfilesFragment : CategoriesFragment() {

    override fun getCount(): Int {
        return R.string.navigation_menu_profiles
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // The click listener captures this same adapter instance, so a selected profile is opened
        // by the adapter that lists it.
        val adapter = ProfilesAdapter(activity!!, R.layout.item_profile, recyclerView = recycler_view)
        adapter.setListener(object : ItemClickListener.ItemListener<Profile> {
            override fun onItemSelected(entity: Profile) {
                adapter.openProfile(entity)
            }
        })
        return adapter
    }

    override fun setupViews() {
        // The parent's setup must run first, so its progress bar and empty-view text and image
        // exist before they are overridden below.
        super.setupViews()

        progress_bar.visibility = View.GONE
        empty_view_text.setText("")
        empty_view_image.setImageResource(0)
    }

    override fun loadCategories() {
        handler.post {
            val adapter = recycler_view.getAdapter() as ProfilesAdapter
            adapter.setItems(DatabaseManager.INSTANCE.helper.profiles)
        }
    }

    // At five or more profiles without a purchase, the purchase screen opens instead. That cast
    // requires MainActivity as the host.
    override fun openEditCategory() {
        // Without a purchase only a limited number of profiles may be created
        if (Prefs.INSTANCE.isPurchased(context!!)
                || DatabaseManager.INSTANCE.helper.countProfiles() < 5) {
            val intent = Intent(context, EditProfileActivity::class.java)
            // The editor is started from the host activity, so its result is delivered to the
            // activity's onActivityResult under deferRequestCode, not to this fragment.
            activity?.startActivityForResult(intent, IntentKeys.instance.deferRequestCode)
        } else {
            (activity as MainActivity).showSettingsFragment()
        }
    }
}
