package com.tibco.spotfire.metrics.presentation;

import android.os.Bundle;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreferenceFragment;

/**
 * Fragment class showing the application settings.
 */
public class SettingsFragment extends SimplePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.appsettings);
    }

    /**
     * Handles onStart by changing the title, and selected menu section.
     */
    @Override
    public void onStart() {
        super.onStart();

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.onSectionAttached(getString(R.string.fragment_settings_title));
        }
    }
}
