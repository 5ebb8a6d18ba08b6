/*
 * Builds the settings screen from an XML preference resource and then adjusts it at runtime. The
 * locale list either gets a change listener or is removed when it has nothing to choose from. The
 * listener applies the new locale and relaunches with the start-settings flag. Defer-length titles
 * are generated from the numeric option values, and the help-developers switch drives analytics
 * collection. Without a purchase, the show-upcoming switch is forced on and stays on.
 */
package com.meldaro.diaries.ui.fragment.info

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceScreen
import android.support.v7.preference.SwitchPreferenceCompat

import com.meldaro.diaries.R
import com.meldaro.diaries.logic.analytics.AnalyticsInitializer
import com.meldaro.diaries.ui.fragments.NavigationMenuFragment
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.constants.IntentKeys
import com.meldaro.util.ActivityLauncher
import com.meldaro.util.LocaleUtils
import com.meldaro.util.extras.Argument

class SettingsFragment : NavigationMenuFragment() {

    override fun getCount(): Int {
        return R.string.navigation_menu_settings
    }

    override fun onCreatePreferencesFix(bundle: Bundle?, s: String?) {
        setPreferencesFromResource(R.xml.settings, s)

        val localePreference = findPreference(getString(R.string.key_locale)) as ListPreference
        // With zero or one entry there is no choice to offer, so the preference is removed in the
        // else branch and gets no listener.
        if (localePreference.entries.size > 1) {
            localePreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                if (localePreference.value == newValue) {
                    // Picking the current value again returns false, which rejects the change, so
                    // no locale is set and no relaunch happens.
                    false
                } else {
                    LocaleUtils.setLocale(context, newValue.toString())
                    val hostActivity = activity!!
                    // After the locale is set, ActivityLauncher relaunches from the host activity
                    // and passes startSettingsKey as true.
                    ActivityLauncher.launch(hostActivity,
                            Argument(Argument.ArgumentType.BOOLEAN, IntentKeys.instance.startSettingsKey, true))
                    true
                }
            }
        } else {
            // Hide the locale choice, and the whole category if it becomes empty
            val generalCategory = findPreference(getString(R.string.key_general)) as PreferenceCategory
            generalCategory.removePreference(localePreference)
            if (generalCategory.preferenceCount == 0) {
                val rootScreen = findPreference(getString(R.string.key_settings_root)) as PreferenceScreen
                rootScreen.removePreference(generalCategory)
            }
        }

        val deferPreference = findPreference(getString(R.string.prefs_key_defer_length)) as ListPreference
        val deferValues = resources.getStringArray(R.array.defer_length)
        val deferTitles = arrayOfNulls<String>(deferValues.size)
        // Titles are built index by index from the values, so entries and entryValues stay
        // aligned; each value must parse as an Int, or toInt throws NumberFormatException.
        for (i in deferValues.indices) {
            val deferValue = deferValues[i]
            deferTitles[i] = DateFormatter.formatDeferLength(deferValue.toInt(), context!!)
        }
        deferPreference.entries = deferTitles
        deferPreference.entryValues = deferValues

        findPreference(getString(R.string.prefs_key_help_developers))
                .onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    AnalyticsInitializer.instance.setCollectionEnabled(context!!, newValue as Boolean)
                    true
                }

        if (!Prefs.INSTANCE.isPurchased(context!!)) {
            val showUpcomingPreference = findPreference(
                    getString(R.string.prefs_key_show_upcoming)) as SwitchPreferenceCompat
            // Both the stored preference and the visible switch are forced on, so the setting is
            // enabled whatever value was saved before.
            Prefs.INSTANCE.putBoolean2(context!!,
                    getString(R.string.prefs_key_show_upcoming),
                    true)
            showUpcomingPreference.isChecked = true
            showUpcomingPreference.setOnPreferenceClickListener {
                // Each click checks the switch again and shows the pro-feature warning.
                showUpcomingPreference.isChecked = true
                Snackbar.make(view!!, R.string.warning_pro_feature, Snackbar.LENGTH_SHORT).show()
                false
            }
        }
    }
}
