/*
 * Sets a preference's summary to the text mapped to the new value's string form; a value with no
 * entry gives a null summary. It always returns true, so each change is accepted.
 */
package li.mytv.android.fragments;

import android.preference.Preference;

import java.util.HashMap;

class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    private final HashMap summaryMap;
    private final SettingsFragment fragment;

    SummaryChangeListener(SettingsFragment fragment, HashMap summaryMap) {
        this.fragment = fragment;
        this.summaryMap = summaryMap;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        preference.setSummary((CharSequence) summaryMap.get(o.toString()));
        return true;
    }
}
