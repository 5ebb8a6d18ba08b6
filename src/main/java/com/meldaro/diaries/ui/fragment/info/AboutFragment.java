/*
 * Preference screen for the about entry of the navigation menu. It loads the about XML and shows a
 * fixed version string as the summary of the version item. Tapping the privacy item opens
 * WebActivity, passing the privacy-policy link and title as extras. getCount reports the menu
 * title string resource.
 */
package com.meldaro.diaries.ui.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.meldaro.diaries.R;
import com.meldaro.diaries.ui.activities.WebActivity;
import com.meldaro.diaries.ui.fragments.NavigationMenuFragment;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class AboutFragment extends NavigationMenuFragment {

    private HashMap viewCache;

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.about, rootKey);
        // The version literal matches the one FeedbackFragment shows and mails, so both places
        // need to change together.
        findPreference(getString(R.string.prefs_key_version)).setSummary((CharSequence)"1.0.4.1 (11)");
        findPreference(getString(R.string.prefs_key_privacy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference it) {
                // The link and title are passed under keys from IntentKeys, which WebActivity is
                // expected to read.
                final Intent privacyActivity = new Intent(getContext(), WebActivity.class);
                privacyActivity.putExtra(IntentKeys.instance.getWebLinkKey(),
                        getString(R.string.link_privacy_policy));
                privacyActivity.putExtra(IntentKeys.instance.getTitleKey(),
                        getString(R.string.settings_privacy_policy));
                startActivity(privacyActivity);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public int getCount() {
        return R.string.navigation_menu_about;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the parent's teardown has run.
        clearViewCache();
    }
}
