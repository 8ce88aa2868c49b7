package com.cyrorio.medicijncontrole.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.cyrorio.medicijncontrole.R;

/**
 * Creates the settings fragment for the user.
 *
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * With readAgain set to false, defaults from R.xml.preferences are written only once, so
     * values the user has changed are kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default values from the preferences resource
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
    }
}
