/*
 * Shows the channels from PlaylistManager in a RecyclerView, as a list or a grid. Beside the list
 * it keeps a side drawer that holds the channel groups and a sticky settings entry. If channels
 * are already loaded when the activity is created, drawChannels builds the adapter and the drawer
 * at once. Otherwise a progress dialog stays up until a PlaylistUpdated broadcast calls
 * drawChannels. refreshList is the common path that fills the adapter: it uses search results
 * while a query is set, and otherwise the current group's channels. The broadcast receiver, the
 * drawer listeners and the menu collapse listener all call back into this fragment. The receiver
 * is only registered between onResume and onPause.
 */
package li.mytv.android.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.util.Arrays;
import java.util.LinkedHashMap;

import li.mytv.android.R;
import li.mytv.android.activities.ChannelListActivity;
import li.mytv.android.adapter.CardAdapter;
import li.mytv.android.adapter.LayoutMode;
import li.mytv.android.adapter.LayoutModeProvider;
import li.mytv.android.decoration.DividerDecoration;
import li.mytv.android.views.RecycleEmptyErrorView;
import li.mytv.mytvcommon.data.PlaylistManager;
import timber.log.Timber;

public class ChannelListFragment extends Fragment implements SearchView.OnQueryTextListener, LayoutModeProvider {

    public static final String className = ChannelListFragment.class.getName();
    private Menu menu;
    private ProgressDialog progressDialog;
    private RecycleEmptyErrorView recyclerView;
    private Drawer drawer = null;
    /**
     * Becomes true at the first onPause, so every later onResume refreshes the items.
     */
    private boolean fromPause = false;

    private LayoutMode viewType = LayoutMode.LIST;

    /**
     * Package-private so the menu collapse listener can clear it. Null or empty means not
     * searching.
     */
    String searchQuery;

    /**
     * Package-private so the receiver can refresh items. It stays null until drawChannels or
     * applyViewType runs.
     */
    CardAdapter adapter;
    private View rootView;

    private void hideOverlay() {
        View overlayView = getActivity().findViewById(R.id.list_overlay);
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The drawer is attached inside the activity's two-pane container when the activity reports
     * twoPane, and inside this fragment's own view otherwise. It is rebuilt and handed to the
     * activity every time drawChannels runs.
     */
    private void setupDrawer() {

        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(getActivity());


        if (((ChannelListActivity) getActivity()).twoPane) {
            ViewGroup drawerParent = (ViewGroup) getActivity().findViewById(R.id.drawer_parent_twopane);
            drawerBuilder.withRootView(drawerParent);
        } else {
            ViewGroup drawerParent = (ViewGroup) rootView.findViewById(R.id.drawer_parent);
            drawerBuilder.withRootView(drawerParent);
        }

        // get groups from PlaylistManager
        LinkedHashMap groups = PlaylistManager.getGroups();
        if (groups != null) {

            // Group items appear in the map's insertion order, one drawer item per group name.
            for (Object o : groups.keySet()) {
                final String title = (String) o;
                drawerBuilder.addDrawerItems(new ChannelGroupItem(this).withName(title));
            }
        }


        drawerBuilder.addStickyDrawerItems(new SettingsDrawerItem(this).withName(getString(R.string.settings)).withIcon(GoogleMaterial.Icon.gmd_settings).withSelectable(false));
        drawerBuilder.withOnDrawerNavigationListener(new NavigationClickListener(this));
        drawerBuilder.withOnDrawerItemClickListener(new DrawerItemClickListener(this));

        drawer = drawerBuilder.build();
        drawer.getRecyclerView().setFocusable(true);

        ChannelListActivity activity = (ChannelListActivity) getActivity();
        activity.setDrawer(drawer);


        if (groups != null) {
            String groupName = PlaylistManager.getCurrentGroup();
            // The index is the current group's position among the keys, or -1 when it is not
            // found. Passing false keeps the click listener from firing, so restoring the
            // highlight does not set the group again.
            int groupIndex = Arrays.asList(groups.keySet().toArray()).indexOf(groupName);
            drawer.setSelectionAtPosition(groupIndex, false);
        }
    }


    /**
     * Highlights the first group item whose displayed name equals PlaylistManager's current group.
     * It does nothing before the drawer exists or when no item matches.
     */
    final void selectCurrentGroupInDrawer() {
        if (drawer != null) {
            for (IDrawerItem item : drawer.getDrawerItems()) {
                if (item instanceof Nameable) {
                    if (item instanceof ChannelGroupItem) {
                        Nameable nameable = (Nameable) item;
                        String groupName = PlaylistManager.getCurrentGroup();
                        if (nameable.getName().getText().equals(groupName)) {
                            drawer.setSelection(item, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on first display and from the PlaylistUpdated broadcast. It rebuilds both the adapter
     * and the drawer, then removes the loading dialog if one was shown.
     */
    final void drawChannels() {
        Timber.d("drawChannels");
        initAdapter();
        setupDrawer();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initAdapter() {
        adapter = new CardAdapter(getActivity(), PlaylistManager.getCurrentChannels(), (ChannelListActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);
        applyViewType();
        updateMenuVisibility();
        updateTitle();
        updateEmptyView();
    }


    /**
     * The empty placeholder is only used for the favorites group while no search is active. Every
     * other case, including an exception from the group lookup, clears it.
     */
    private void updateEmptyView() {
        if (recyclerView != null) {
            try {
                String currentGroup = PlaylistManager.getCurrentGroup();
                if (currentGroup != null) {
                    boolean isFavorites = currentGroup.equals(getString(R.string.fav_channels_group_name));
                    if (isFavorites && !isSearching()) {
                        recyclerView.setEmptyView(rootView.findViewById(R.id.list_empty));
                        return;
                    }
                }
            } catch (Exception ex) {

            }
            recyclerView.setEmptyView(null);
        }
    }

    private boolean isSearching() {
        return (searchQuery != null && searchQuery.length() > 0);
    }


    /**
     * The mode is persisted as the enum ordinal that onCreateView reads back.
     */
    private void toggleViewType() {
        viewType = viewType == LayoutMode.GRID ? LayoutMode.LIST : LayoutMode.GRID;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt(getString(R.string.key_viewtype), viewType.ordinal());
        editor.apply();
        applyViewType();
        updateMenuVisibility();
    }

    /**
     * A fresh adapter is built after the layout manager switches, then refreshList(false) loads
     * the items for the current search or group without scrolling.
     */
    private void applyViewType() {
        if (viewType == LayoutMode.GRID)
            recyclerView.useGridLayout();
        else
            recyclerView.useLinearLayout();

        adapter = new CardAdapter(getActivity(), PlaylistManager.getCurrentChannels(), (ChannelListActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);
        refreshList(false);
    }

    /**
     * Only the action for the other mode stays visible. Before the options menu exists, both
     * helpers do nothing.
     */
    private void updateMenuVisibility() {
        if (viewType == LayoutMode.GRID) {
            hideMenuItem(R.id.action_view_grid);
            showMenuItem(R.id.action_view_list);
        } else {
            hideMenuItem(R.id.action_view_list);
            showMenuItem(R.id.action_view_grid);
        }
    }

    /**
     * Nothing is loaded until the playlist has at least one channel. If the view or adapter is
     * missing at that point, the full drawChannels setup runs instead of a plain item swap.
     */
    void refreshList(boolean scrollToTop) {
        Timber.d("CURRENT GROUP: " + PlaylistManager.getCurrentGroup());


        if (PlaylistManager.getChannels() != null && PlaylistManager.getChannels().size() > 0) {

            if (recyclerView != null && adapter != null) {
                if (isSearching()) {
                    adapter.setItems(PlaylistManager.searchChannels(searchQuery));
                } else {
                    adapter.setItems(PlaylistManager.getCurrentChannels());
                }
                if (scrollToTop)
                    recyclerView.scrollToPosition(0);
            } else {

                drawChannels();
            }
        }
        updateEmptyView();

    }

    private void hideMenuItem(int id) {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    private void showMenuItem(int id) {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }

    /**
     * Returns true, after closing the drawer, when the focused item is in the first column. For
     * example, with 3 columns, position 6 gives 6 % 3 == 0, so the drawer closes. With no focus
     * (-1) or no columns, it returns false.
     */
    public boolean consumeBack() {
        if (recyclerView != null && adapter != null) {
            int columns = recyclerView.getColumnsCount();
            int position = adapter.getFocusedPosition();
            if (columns > 0 && position > -1) {
                if (position == 0 || position % columns == 0) {
                    closeDrawer();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");

        rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
        recyclerView = (RecycleEmptyErrorView) rootView.findViewById(R.id.card_recycler_view);
        assert recyclerView != null;
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int viewTypeInt = prefs.getInt(getString(R.string.key_viewtype), 0);
        // The saved ordinal indexes LayoutMode directly: the default 0 picks the first constant,
        // and the enum's order must stay stable for saved values to keep their meaning.
        viewType = LayoutMode.values()[viewTypeInt];

        return rootView;
    }


    @Override
    public LayoutMode getLayoutMode() {
        return viewType;
    }

    private void closeDrawer() {
        drawer.closeDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Timber.d("onCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuCollapseListener(this));

        updateMenuVisibility();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both view actions toggle the mode, since only the action for the other mode is shown.
        switch (item.getItemId()) {
            case R.id.action_view_list:
            case R.id.action_view_grid:
                toggleViewType();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateTitle() {
        getActivity().setTitle(PlaylistManager.getCurrentGroup());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // With no channels yet, an indeterminate progress dialog stays open until drawChannels
        // dismisses it.
        if (PlaylistManager.getChannels() != null && PlaylistManager.getChannels().size() > 0) {
            drawChannels();
        } else {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_message), true);
            progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Queries are ignored until an adapter exists. Each change reloads the search results from the
     * top.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        Timber.d("onQueryTextChange: " + query);
        if (adapter != null) {
            searchQuery = query;
            refreshList(true);

        }
        return true;
    }

    /**
     * Created together with the fragment and reused for every register and unregister pair.
     */
    private BroadcastReceiver receiver = new ChannelBroadcastReceiver(this);

    @Override
    public void onResume() {


        // These six actions must match the cases handled by ChannelBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated");
        intentFilter.addAction("li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged");
        intentFilter.addAction("li.mytv.Broadcast.PlaylistProvider.CurrentGroupChanged");
        intentFilter.addAction("li.mytv.Broadcast.PlaylistProvider.FavoritesListChanged");
        intentFilter.addAction("li.mytv.Broadcast.ChannelListActivity.ChannelLoadingStateChanged");
        intentFilter.addAction("li.mytv.Broadcast.ChannelListActivity.MenuButtonPressed");
        getActivity().registerReceiver(receiver, intentFilter);

        super.onResume();
        Timber.d("onResume");
        if (fromPause) {
            Timber.d("fromPause");
            if (PlaylistManager.getChannels() != null && PlaylistManager.getChannels().size() > 0 && recyclerView != null && adapter != null) {
                adapter.refreshAllItems();
            } else if (adapter == null && PlaylistManager.getChannels().size() > 0) {
                // The playlist came while paused, when its broadcast could not arrive.
                drawChannels();
            }
        }


        hideOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so no broadcasts reach the
        // fragment while it is paused.
        getActivity().unregisterReceiver(receiver);
        fromPause = true;
        Timber.d("onPause");
    }
}
