/*
 * Shows the app settings from the pref_general resource as one list and keeps the summaries of the
 * notation and instrument preferences in step with their stored values. One shared listener writes
 * each summary; binding a preference installs that listener and calls it once with the stored
 * value, so the summary is right when the screen first opens.
 */
package com.seldabex.solfeador.ui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.seldabex.solfeador.R;

/**
 * A {@link android.preference.PreferenceActivity} that presents the
 * application settings as a single list.
 */
public class SettingsActivity extends PreferenceActivity {
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener =
        new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // For a ListPreference the summary is the entry label matching the stored value,
                // or null when no entry matches; any other preference shows its raw value.
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);

                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                } else {
                    preference.setSummary(stringValue);
                }

                // Returning true lets the new value be saved.
                return true;
            }
        };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Preferences are loaded only after the activity has been created.
        setupSimplePreferencesScreen();
    }

    private void setupSimplePreferencesScreen() {
        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        addPreferencesFromResource(R.xml.pref_general);

        bindPreferenceSummaryToValue(findPreference("pref_notation_type"));
        bindPreferenceSummaryToValue(findPreference("pref_instrument"));
    }

    /**
     * The stored value is read as a string with "" when unset, and passing it through the listener
     * sets the initial summary.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }
}
