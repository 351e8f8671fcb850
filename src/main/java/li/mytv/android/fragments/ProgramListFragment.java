/*
 * Shows the EPG programs of one channel in a list with sticky headers, scrolled so that the
 * program airing now sits near the top. The channel is looked up by name from the "item_id"
 * argument on first creation, or from saved state afterwards, and onSaveInstanceState writes the
 * name back under the same key. While resumed, the fragment reacts to program-list and
 * loading-state broadcasts through ProgramChangeReceiver. In two-pane mode it fills the activity's
 * detail toolbar, whose clicks arrive through ToolbarMenuListener; in single-pane mode it uses the
 * options menu. Both menu paths end in onOptionsItemSelected.
 */
package li.mytv.android.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import timber.log.Timber;
import li.mytv.android.R;
import li.mytv.android.activities.ChannelListActivity;
import li.mytv.android.adapter.ChannelAdapter;
import li.mytv.android.adapter.ClickCallback;
import li.mytv.android.views.RecycleEmptyErrorView;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.model.Channel;
import li.mytv.mytvcommon.model.EpgProgram;

public class ProgramListFragment extends Fragment implements ClickCallback {

    public static final String TAG = ProgramListFragment.class.getName();

    /**
     * The channel this fragment is presenting.
     */
    Channel item;
    /**
     * Null until setupAdapter runs with a non-null channel, so every use checks it first.
     */
    ChannelAdapter adapter;
    protected RecycleEmptyErrorView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProgramListFragment() {
    }

    /**
     * Set on the first pause and never cleared, so every resume after the first redraws the list
     * to pick up broadcasts missed while unregistered.
     */
    private boolean wasPaused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programlist, container, false);
        recyclerView = (RecycleEmptyErrorView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setEmptyView(rootView.findViewById(R.id.emptyList));
        recyclerView.setHasFixedSize(true);
        assert recyclerView != null;

        // When no channel was found, setupAdapter does nothing and the list keeps no adapter.
        setupAdapter();
        return rootView;
    }

    private StickyRecyclerHeadersDecoration headerDecoration;

    /**
     * One instance per fragment; each onResume registration is matched by the unregister in
     * onPause.
     */
    private BroadcastReceiver receiver = new ProgramChangeReceiver(this);

    /**
     * Looks the indicator up in the host activity's layout rather than the fragment's, and does
     * nothing if it is absent; it shows only while the displayed channel is enabled.
     */
    final void updateProgressBar() {
        Timber.d("updateToolbarProgressBar");
        FragmentActivity activity = getActivity();

        View progressLayout = activity.findViewById(R.id.loading_progress);
        if (progressLayout != null) {
            if (item != null) {
                if (item.isEnabled()) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Does nothing before an adapter exists, since the receiver can call this at any time while
     * the fragment is resumed.
     */
    final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns the first program with start <= now < stop, or -1 if none; now is in epoch seconds.
     * Example: now 1000 with programs [900,950) and [950,1100) returns 1.
     */
    private int findCurrentProgramIndex(ArrayList programs) {
        long now = System.currentTimeMillis() / 1000L;
        int i = 0;
        for (EpgProgram p : (ArrayList<EpgProgram>) programs) {
            if (now >= p.getStart() && now < p.getStop()) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private void setupAdapter() {
        if (item != null) {
            ArrayList programsList = EpgManager.getProgramsForChannel(getActivity(), item);
            adapter = new ChannelAdapter(getActivity(), programsList, this);
            recyclerView.setAdapter(adapter);

            // The decoration takes its header data from the adapter, so it is built only after the
            // adapter exists.
            headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headerDecoration);
            int scrollPosition = findScrollPosition(programsList);
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Backs up two rows from the current program so earlier entries stay visible, clamped at 0.
     * Example: index 5 gives 3; index 1 gives -1, then 0; no current program gives -1 - 2 = -3,
     * then 0, so the list starts at the top. A null or empty list also gives 0.
     */
    private int findScrollPosition(ArrayList programsList) {
        int toPosition = 0;
        if (programsList != null && programsList.size() >= 1) {
            toPosition = findCurrentProgramIndex(programsList);
            toPosition = toPosition - 2;
            if (toPosition <= 0) {
                toPosition = 0;
            }
            Timber.d("findToScrollPosition: " + toPosition + " total: " + programsList.size());
            // The clamp keeps this index within 0..size-1, because a found index is below size and
            // the list has at least one entry.
            Timber.d("findToScrollPosition: " + programsList.get(toPosition));
        }
        return toPosition;
    }

    /**
     * Clears the menu before inflating it, so repeated resumes do not stack duplicate items.
     * Callers first check that the activity is a ChannelListActivity, because the casts need it.
     */
    private void setupToolbarMenu() {
        ((ChannelListActivity) getActivity()).getDetailToolbar().getMenu().clear();
        ((ChannelListActivity) getActivity()).getDetailToolbar().inflateMenu(R.menu.menu_channel_detail);
        ((ChannelListActivity) getActivity()).getDetailToolbar().setOnMenuItemClickListener(new ToolbarMenuListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the channel named in the fragment arguments or in the saved state.

        if (savedInstanceState == null) {
            // Arguments may be missing entirely; item then stays null, and the view shows no
            // programs.
            if (getArguments() != null && getArguments().containsKey("item_id")) {
                item = PlaylistManager.getChannelByName(getArguments().getString("item_id"));
            }


        } else {
            String savedChannelName = savedInstanceState.getString("item_id");
            if (savedChannelName != null) {
                item = PlaylistManager.getChannelByName(savedChannelName);
            }
        }


        FragmentActivity activity = getActivity();
        // Only single-pane mode uses the options menu; two-pane mode uses the detail toolbar, set
        // up in onResume.
        if (item != null && activity instanceof ChannelListActivity)
            if (!((ChannelListActivity) activity).twoPane) {
                setHasOptionsMenu(true);
            }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Timber.d("onCreateOptionsMenu");
        if (item != null && getActivity() instanceof ChannelListActivity) {
            if (!((ChannelListActivity) getActivity()).twoPane) {
                inflater.inflate(R.menu.menu_channel_detail, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The parameter shadows the channel field, hence this.item below; the play action hands
        // the channel to the activity.
        switch (item.getItemId()) {
            case R.id.action_play:
                if (getActivity() instanceof ChannelListActivity && this.item != null) {
                    ((ChannelListActivity) getActivity()).onChannelClick(this.item);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    public void setToolbarTitle(String title) {
        ((ChannelListActivity) getActivity()).setActivityTitle(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // The title is set only in single-pane mode, while the subtitle below is set in both
        // modes.
        if (item != null && activity instanceof ChannelListActivity) {
            if (!((ChannelListActivity) activity).twoPane) {
                setToolbarTitle(item.getName());
            }
        }

        if (item != null && activity instanceof ChannelListActivity) {
            ChannelListActivity channelListActivity = (ChannelListActivity) activity;
            channelListActivity.setSubtitle(item.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads from the arguments, so a recreated
        // fragment finds the same channel.
        if (item != null) {
            // Save the current item selection in case we need to recreate the fragment
            outState.putString("item_id", item.getName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("onResume");

        FragmentActivity activity = getActivity();

        IntentFilter filter = new IntentFilter();
        filter.addAction("li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged");
        filter.addAction("li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged");
        // Paired with the unregister in onPause, so broadcasts reach the fragment only while it is
        // resumed.
        activity.registerReceiver(receiver, filter);


        if (item != null && activity instanceof ChannelListActivity) {
            if (((ChannelListActivity) activity).twoPane) {
                setupToolbarMenu();
            }
        }

        if (wasPaused) {
            Timber.d("fromPause");
            refreshAdapter();
        }
        // Runs on every resume, because loading-state broadcasts sent while paused were not
        // received.
        updateProgressBar();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the receiver.
        getActivity().unregisterReceiver(receiver);
        wasPaused = true;

        Timber.d("onPause");
    }
}
