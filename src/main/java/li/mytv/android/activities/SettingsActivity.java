/*
 * Hosts the settings screen under a toolbar, using the same dark-theme preference as the channel
 * list.
 */
package li.mytv.android.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import li.mytv.android.R;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean dark = prefs.getBoolean(getString(R.string.key_dark_theme), false);
        // Applied before setContentView so the views use it; ChannelListActivity.onResume restarts
        // the list when this preference no longer matches its own theme.
        setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme_Light);

        setContentView(R.layout.activity_settings);

        setTitle(getString(R.string.title_activity_settings));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow in the toolbar; nothing in this class handles it.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
