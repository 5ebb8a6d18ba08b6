/*
 * Builds the navigation menu from an XML preference resource and turns each entry into a click
 * handler that either swaps in a screen on MainActivity or opens an external link. The purchase
 * entry is removed once Prefs reports a purchase; otherwise it routes to the settings screen.
 * getCount supplies a string resource that becomes the activity title on attach. onCreateView
 * restyles the inflated list before the divider preferences are applied.
 */
package com.meldaro.diaries.ui.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.preference.PreferenceScreen
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.Countable
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.fragment.info.AboutFragment
import com.meldaro.diaries.ui.fragment.info.CategoriesFragment
import com.meldaro.diaries.ui.fragment.info.FeedbackFragment
import com.meldaro.diaries.ui.fragment.info.ProfilesFragment
import com.meldaro.diaries.ui.fragment.info.SettingsFragment
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor

open class NavigationMenuFragment : PreferenceFragmentCompatDividers(), Countable {

    override fun getCount() = R.string.navigation_menu

    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.navigation_menu, rootKey)

        // The entry is looked up before the branch because both paths need it, one to remove it
        // from the root screen and the other to attach a click handler.
        val menuPurchase = findPreference(getString(R.string.key_menu_purchase))
        // Only when not purchased does the purchase entry get a handler that opens the purchase
        // screen.
        if (Prefs.INSTANCE.isPurchased(context!!)) {
            (findPreference(getString(R.string.key_menu_root)) as PreferenceScreen)
                    .removePreference(menuPurchase)
        } else {
            menuPurchase.setOnPreferenceClickListener {
                (activity as MainActivity).showSettingsFragment()
                // Returning true marks the click as handled, so the preference takes no default
                // action.
                true
            }
        }

        findPreference(getString(R.string.key_menu_profiles)).setOnPreferenceClickListener {
            (activity as MainActivity).replaceFragment(ProfilesFragment(), false)
            true
        }
        findPreference(getString(R.string.key_menu_categories)).setOnPreferenceClickListener {
            (activity as MainActivity).replaceFragment(CategoriesFragment(), false)
            true
        }

        findPreference(getString(R.string.key_menu_settings)).setOnPreferenceClickListener {
            (activity as MainActivity).replaceFragment(SettingsFragment(), false)
            true
        }
        findPreference(getString(R.string.key_menu_feedback)).setOnPreferenceClickListener {
            (activity as MainActivity).replaceFragment(FeedbackFragment(), false)
            true
        }
        findPreference(getString(R.string.key_menu_about)).setOnPreferenceClickListener {
            (activity as MainActivity).replaceFragment(AboutFragment(), false)
            true
        }
        findPreference(getString(R.string.key_menu_our_apps)).setOnPreferenceClickListener {
            TaskExecutor.openLink(context!!, R.string.link_our_apps, R.string.navigation_menu_our_apps)
            true
        }
    }

    override fun onAttach(context: Context) {
        // The title comes from getCount's string resource and is set before super.onAttach runs;
        // the safe call skips it when activity is null.
        activity?.setTitle(count)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The finally block makes setDividerPreferences run even if super.onCreateView throws, and
        // in the normal case it runs after the view is created.
        try {
            return super.onCreateView(inflater, container, savedInstanceState)?.apply {
                setBackgroundColor(Color.WHITE)
                findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                    isVerticalScrollBarEnabled = false
                    // Only the bottom edge is padded, by the half_fab_size dimension, which leaves
                    // space under the last entry while the other edges are reset to zero.
                    setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.half_fab_size))
                }
            }
        } finally {
            setDividerPreferences(65538)
        }
    }
}
