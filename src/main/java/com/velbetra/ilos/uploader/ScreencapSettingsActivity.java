package com.velbetra.ilos.uploader;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The recording settings, kept in the default shared preferences that ScreencapActivity reads
 * when a recording starts.
 */
public class ScreencapSettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return ScreencapPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class ScreencapPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.screencap_preferences);
        }
    }
}
