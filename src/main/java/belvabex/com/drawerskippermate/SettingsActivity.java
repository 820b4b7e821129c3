/*
 * Shows the general preferences and keeps the location and unit summaries equal to their current
 * values. bindSummary registers this activity as the change listener and calls onPreferenceChange
 * once with the stored string, so each summary is filled before any edit; later edits go through
 * the same method. List preferences show the entry label for the value, other preferences the raw
 * string.
 */
package belvabex.com.drawerskippermate;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import belvabex.com.drawerskippermate.util.AnalyticsTracker;

/**
 * A {@link PreferenceActivity} that presents the general settings and shows
 * each preference's current value as its summary.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {


    /**
     * The stored value is read as a string, with "" when the key is unset, so the bound preference
     * must hold a string value for getString to work.
     */
    private void bindSummary(Preference preference) {

        preference.setOnPreferenceChangeListener(this);
        onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(),""));

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        Preference locationPreference = findPreference(getString(R.string.pref_location_key));

        Preference unitPreference = findPreference(getString(R.string.pref_units_key));
        bindSummary(locationPreference);
        bindSummary(unitPreference);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Example: a list with values "metric","imperial" and entries "Metric","Imperial" given
        // "imperial" finds index 1 and shows "Imperial"; a value not in the list gives -1 and
        // leaves the summary unchanged.
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            if (prefIndex >= 0) {
                preference.setSummary(
                        listPreference.getEntries()[prefIndex]);
            }
        } else {

            preference.setSummary(stringValue);
        }

        // Returning true lets every new value be saved.
        return true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        AnalyticsTracker.sendScreenView(
                getApplication(),
                getString(R.string.analytics_settings_activity_screen_name)
        );


    }
}
