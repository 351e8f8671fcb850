/*
 * Main screen that shows the channel list and, on wider layouts, a program guide pane beside it. A
 * tap starts playback: the channel becomes pendingChannel, a play request goes out, and
 * ChannelResponseCallback launches an external video player only if the answer matches that
 * pending channel. Opening the guide puts in a ProgramListFragment, either in the side pane or
 * over the list with a back-stack entry, while the toolbar icon is animated between hamburger and
 * arrow through the drawer toggle that setDrawer installs. In two-pane mode a focus change opens
 * the guide after a 600 ms pause.
 */
package li.mytv.android.activities;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.Drawer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import li.mytv.android.MyTV;
import li.mytv.android.R;
import li.mytv.android.adapter.CardListener;
import li.mytv.android.fragments.ChannelListFragment;
import li.mytv.android.fragments.GroupPickerDialogFragment;
import li.mytv.android.fragments.ProgramListFragment;
import li.mytv.android.views.ChannelLayout;
import li.mytv.mytvcommon.api.PlayRequestHandler;
import li.mytv.mytvcommon.api.StreamSource;
import li.mytv.mytvcommon.api.UpdateManager;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.model.Channel;

public class ChannelListActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, CardListener {

    private static final String TAG = ChannelListActivity.class.getName();
    /**
     * Static, so one single-thread scheduler and one pending guide task are shared by every
     * instance of this activity, including one recreated after a theme change.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture pendingDetailTask;

    Tracker tracker;

    private Drawer drawer = null;
    private Toolbar toolbar;
    private Toolbar detailToolbar;
    private DrawerLayout drawerLayout;
    /**
     * Stays null until setDrawer runs; animateDetailPanel, onConfigurationChanged and onPostCreate
     * check for that and skip the toggle.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Theme in effect when this instance was created; onResume compares it with the stored
     * preference to detect a change.
     */
    private boolean darkTheme = false;
    /**
     * True when the layout holds a detail_container, meaning the list and the guide are visible
     * side by side.
     */
    public boolean twoPane = false;
    /**
     * The last requested stream; ChannelResponseCallback launches a player only for an answer that
     * matches it by channel name and URL, then clears it.
     */
    StreamSource pendingChannel;
    private ChannelListFragment channelListFragment;
    private BroadcastReceiver receiver = new ChannelBroadcastReceiver(this);

    /**
     * Sends the resolved stream URL to an external video app, limited to the package stored in
     * preferences when one is set.
     */
    void launchPlayer(String url, Channel mChannel) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String player = preferences.getString(getString(R.string.key_launchapp), null);

        try {
            final Intent intent = new Intent();
            intent.setPackage(player);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            // The channel name goes under three extra keys so a player reading any of them can
            // show it.
            intent.putExtra("title", mChannel.getName());
            intent.putExtra("name", mChannel.getName());
            intent.putExtra("itemTitle", mChannel.getName());

            startActivity(intent);
    
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_player_found, Toast.LENGTH_LONG).show();
    
        } catch (Exception e) {
            Toast.makeText(this, R.string.player_start_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Moves the toolbar icon over 300 ms with a decelerating curve: 0 to 1 turns the hamburger
     * into an arrow when the guide opens, and 1 to 0 turns it back.
     */
    private void animateDetailPanel(boolean open) {

        if(this.drawerToggle == null) {
            return;
        }

        // Animate between hamburger and backward facing arrow
        final ValueAnimator valueAnimator;
        if (open) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            valueAnimator = ValueAnimator.ofFloat(1, 0);
        }
        valueAnimator.addUpdateListener(new ChannelAnimatorUpdateListener(ChannelListActivity.this));
        valueAnimator.addListener(new ChannelAnimatorListener(ChannelListActivity.this));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * The guide fragment finds its channel through the item_id argument, which holds the channel
     * name.
     */
    private ProgramListFragment createDetailFragment(String channel) {
        Bundle args = new Bundle();
        args.putString("item_id", channel);

        ProgramListFragment fragment = new ProgramListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * Looks the guide up by tag, so it counts in the side pane as well as when it covers the list.
     */
    private boolean isDetailShown() {
        return this.getSupportFragmentManager().findFragmentByTag(ProgramListFragment.TAG) != null;
    }

    private void checkForUpdate(){
        UpdateManager.start(this, findViewById(R.id.channel_list), "update/app/android/mobile/1230", "MyTV");
    }

    /**
     * Installs the drawer and creates the toggle that the animations and the home button use;
     * until this runs those features stay inactive.
     */
    public void setDrawer(Drawer drawer) {
        Timber.d("setDrawer");
        this.drawer = drawer;
        this.drawerLayout = drawer.getDrawerLayout();
        this.drawerToggle = createDrawerToggle();
        this.drawerLayout.setDrawerListener(drawerToggle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        drawerToggle.syncState();
    }

    /**
     * In two-pane mode the activity title is left unchanged.
     */
    public void setActivityTitle(String t) {
        if (!twoPane) {
            setTitle(t);
        }
    }

    /**
     * Only the two-pane layout has the detail toolbar, so in single-pane mode this does nothing.
     */
    public void setSubtitle(String s) {
        if (detailToolbar != null) {
            ((TextView) detailToolbar.findViewById(R.id.textSubtitle)).setText(s);
        }
    }

    @Override
    public void onItemClicked(Channel channel) {
        // In two-pane mode a channel whose current program is known also opens its guide; playback
        // starts in every case.
        if (twoPane && EpgManager.getCurrentProgram(channel) != null) {
            onItemMenuRequested(channel);
        }
        tracker = ((MyTV) getApplication()).getTracker();
        onChannelClick(channel);
    }

    @Override
    public void onItemSelected(Channel channel) {
        Bundle args = new Bundle();
        args.putString("CHANNEL_NAME", channel.getName());
        DialogFragment dialog = new GroupPickerDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "SOURCES");
    }

    public void onChannelClick(Channel channel) {
        Timber.d("onChannelClick: %s", channel.getName());
        // Replaces any earlier pending stream, so an answer for a channel clicked before this one
        // no longer matches and is ignored.
        pendingChannel = new StreamSource(channel, channel.getSelectedOrRandomUrl(this));
        // Marks the channel as loading and tells listeners; the response callback clears the flag
        // and broadcasts again on success and on failure.
        channel.setEnabled(true);
        sendBroadcast(new Intent("li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged").putExtra("CHANNEL_NAME", channel.getName()));
        PlayRequestHandler.requestPlay(pendingChannel, new ChannelResponseCallback(this));
    }

    @Override
    public void onItemMenuRequested(Channel channel) {
        Timber.d("onDetailedEpgClick: %s", channel.getName());

        ProgramListFragment programListFragment = createDetailFragment(channel.getName());
        // The side pane simply swaps its guide with no back-stack entry, while single-pane mode
        // covers the list and records an entry so back returns to it.
        if (twoPane) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, programListFragment, ProgramListFragment.TAG);
            transaction.commit();
        } else {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.channel_list_container, programListFragment, ProgramListFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
            // Matched by animateDetailPanel(false) in onBackPressed, which runs before the back
            // stack is popped.
            animateDetailPanel(true);
        }
    }

    @Override
    public void onItemFocused(Channel channel) {
        // Debounces focus changes: each one cancels the previous task and schedules a new one, so
        // the guide only opens for a channel that keeps focus for 600 ms.
        if (twoPane && channel != null) {
            // Cancel pending epgDetail's
            DelayedDetailTask delayedDetailTask = new DelayedDetailTask(this, channel);
            if (pendingDetailTask != null) {
                // cancel(false) does not interrupt a task that has already started running.
                pendingDetailTask.cancel(false);
            }
            pendingDetailTask = scheduler.schedule(delayedDetailTask, 600L, TimeUnit.MILLISECONDS);
        }
    }

    public Toolbar getDetailToolbar() {
        return detailToolbar;
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        // An open drawer takes the back press alone; nothing else is popped.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return;
        } else if (isDetailShown() && !twoPane) {
            animateDetailPanel(false);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.d("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Timber.d("onCreate");

        // Set theme
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean dark = prefs.getBoolean(getString(R.string.key_dark_theme), false);
        // The theme has to be set before setContentView so the inflated views use it.
        setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        darkTheme = dark;

        setContentView(R.layout.activity_channel_list);

        // Only the two-pane layout has the detail container
        if (findViewById(R.id.detail_container) != null) {
            twoPane = true;
        }

        // Only a fresh single-pane start adds the list here. In every other case it is looked up
        // below.
        if (savedInstanceState == null) {
            if (!twoPane) {
                channelListFragment = new ChannelListFragment();
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.channel_list_container, channelListFragment, ChannelListFragment.class.getName());
                transaction.commit();
            }
        }

        // The two-pane layout holds the list under its own id. In single-pane mode the guide can
        // take the list's container, so the list is found by its tag.
        if(channelListFragment == null) {
            if (twoPane) {
                channelListFragment = (ChannelListFragment) this.getSupportFragmentManager().findFragmentById(R.id.channel_list_container1);
            } else {
                channelListFragment = (ChannelListFragment) this.getSupportFragmentManager().findFragmentByTag(ChannelListFragment.class.getName());
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Toolbar of the detail pane
        detailToolbar = (Toolbar) findViewById(R.id.toolbar_d);
        // Clears the detail toolbar's subtitle; it does nothing in single-pane mode, where that
        // toolbar is absent.
        setSubtitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The update check is anchored to the channel_list view.
        checkForUpdate();
        tracker = ((MyTV) getApplication()).getTracker();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Timber.d("onKeyDown: %d", keyCode);

        boolean handled = false;

        switch(keyCode) {

            case KeyEvent.KEYCODE_DPAD_LEFT:
                Timber.d("getCurrentFocus: %s", getCurrentFocus());
                // Left on a channel row first asks the list to consume it as a back step; if the
                // list declines, the case falls through to the default handling.
                if (getCurrentFocus() instanceof ChannelLayout && channelListFragment.consumeBack()) {
                    handled = true;
                    break;
                }

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handled = false;

        switch(keyCode) {

            // The menu key is always reported as handled and is only broadcast, without opening an
            // options menu.
            case KeyEvent.KEYCODE_MENU:
                sendBroadcast(new Intent("li.mytv.Broadcast.ChannelListActivity.MenuButtonPressed"));
                handled = true;
                break;

            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        Timber.d("onOptionsItemSelected");

        // Hamburger has been tapped: toggle drawer open/close.
        switch (item.getItemId()) {
            case android.R.id.home:

                // In single-pane mode with the guide open, the home arrow acts like back;
                // otherwise the toggle opens or closes the drawer, and false is returned if it did
                // not handle the item.
                if (isDetailShown() && !twoPane) {
                    onBackPressed();
                } else if (!drawerToggle.onOptionsItemSelected(item)) {
                    handled = false;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");
        // Paired with registerReceiver in onResume, so each register is matched by one unregister.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Timber.d("onPostCreate");
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 reruns the update check whatever the grant results are.
        if (requestCode == 1) {
            checkForUpdate();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        Timber.d("onResume");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("li.mytv.Broadcast.RemoteSettings.SettingsReceiveFailed");
        intentFilter.addAction("li.mytv.Broadcast.PlaylistProvider.PlaylistReceiveFailed");
        // Receives only the settings and playlist failure broadcasts, and only while the activity
        // is resumed.
        registerReceiver(receiver, intentFilter);

        // Reload activity if theme changed
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean dark = prefs.getBoolean(getString(R.string.key_dark_theme), false);
        // If the theme preference changed since onCreate, for example in settings, a fresh
        // instance starts with the new theme and this one finishes.
        if (this.darkTheme != dark) {
            startActivity(new Intent(this, ChannelListActivity.class));
            finish();
        }

        super.onResume();
    }

}
