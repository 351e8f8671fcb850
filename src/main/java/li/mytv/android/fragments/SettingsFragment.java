/*
 * Builds the settings screen in code. It shows a list of installed video players to pick a default
 * from, three on/off switches, and an about section with a fixed version line. Each preference is
 * keyed by a string resource, so its value is stored under that key in the default shared
 * preferences.
 */
package li.mytv.android.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.util.HashMap;

import li.mytv.android.R;
import li.mytv.android.util.LaunchableApps;

public class SettingsFragment extends PreferenceFragment {

    private static final String TAG = SettingsFragment.class.getName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maps package name to visible label. It is computed once when the screen is created.
        HashMap launchables = LaunchableApps.getLaunchables(getActivity());

        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getActivity());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String appName = getActivity().getString(R.string.key_launchapp);

        String value = sharedPref.getString(appName, null);


        ListPreference listPreferenceDefaultApp = new ListPreference(getActivity());
        listPreferenceDefaultApp.setTitle(R.string.pref_default_app);
        listPreferenceDefaultApp.setDialogTitle(getActivity().getString(R.string.pref_default_app_dialog));

        // Entries show app labels, while entry values, which are what gets stored, are package
        // names.
        listPreferenceDefaultApp.setEntries((CharSequence[]) launchables.values().toArray(new CharSequence[launchables.size()]));
        listPreferenceDefaultApp.setEntryValues((CharSequence[]) launchables.keySet().toArray(new CharSequence[launchables.size()]));
        // The summary is empty when nothing was saved yet or the saved package is no longer among
        // the players.
        listPreferenceDefaultApp.setSummary((CharSequence) launchables.get(value));
        listPreferenceDefaultApp.setKey(appName);

        ps.addPreference(listPreferenceDefaultApp);

        // create SwitchPreference
        SwitchPreference allowSwitching = new SwitchPreference(getActivity());
        allowSwitching.setTitle(R.string.pref_allow_switching);
        allowSwitching.setKey(getActivity().getString(R.string.key_allow_wificast_switching));
        ps.addPreference(allowSwitching);

        // create SwitchPreference
        SwitchPreference showClock = new SwitchPreference(getActivity());
        showClock.setTitle(R.string.pref_show_clock);
        showClock.setKey(getActivity().getString(R.string.key_show_clock));
        ps.addPreference(showClock);

        // create SwitchPreference
        SwitchPreference darkTheme = new SwitchPreference(getActivity());
        darkTheme.setTitle(R.string.pref_dark_theme);
        darkTheme.setKey(getActivity().getString(R.string.key_dark_theme));
        ps.addPreference(darkTheme);


        // about category
        PreferenceCategory category = new PreferenceCategory(ps.getContext());
        category.setTitle(R.string.about);
        ps.addPreference(category);


        ListPreference version = new ListPreference(getActivity());
        version.setTitle(R.string.version);
        version.setSummary("2.0.0-beta (1230)");
        // Shown for information only, it cannot be opened.
        version.setSelectable(false);

        category.addPreference(version);

        setPreferenceScreen(ps);

        // Attached last, receiving the fragment and the same package-to-label map used to fill the
        // list.
        listPreferenceDefaultApp.setOnPreferenceChangeListener(new SummaryChangeListener(this, launchables));


    }


}
