/*
 * Drives the channel list screen under Robolectric against the stub server that AppHarness starts
 * once per class. Most tests open the screen through openChannelScreen, which waits for the
 * playlist broadcast and then for the expected number of cards. They then act through the drawer,
 * the toolbar menu, the search view, key events and the card context menu. The assertions read
 * back what shows on screen (card titles, badge and icon visibility, the activity title), what was
 * stored (last group, favourites via PlaylistManager, the theme preference) and which activity was
 * started next. Because the app loads and filters asynchronously, most actions are followed by
 * waitFor on the resulting view state before anything is asserted.
 */
package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.android.activities.SettingsActivity;
import li.mytv.mytvcommon.data.PlaylistManager;

@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest extends AppHarness
{
    /**
     * The id that the material drawer library gives each entry's name view; click and texts match
     * drawer entries by this id together with the label text.
     */
    private static final int DRAWER_NAME = com.mikepenz.materialdrawer.R.id.material_drawer_name;

    private MenuItem menuItem(int id)
    {
        // Reads the item from the toolbar's own menu, where search and the list/grid switches
        // live; Menu.findItem returns null for an id that is not in that menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void drawerSwitchesGroupsWhoseCardsShowTheirMarks()
    {
        // Five cards is the whole sample playlist, shown under the All group that the title names.
        openChannelScreen(5);
        assertEquals("All", activity.getTitle());
        View screen = activity.getWindow().getDecorView();
        // texts collects visible labels in layout order, so this pins both the drawer's group
        // order and the trailing Settings entry.
        assertEquals(Arrays.asList("All", "Favorites", "News", "Sports", "Movies", "Kids", "Settings"), texts(screen, DRAWER_NAME));
        assertEquals(View.VISIBLE, card("Channel Two").findViewById(R.id.badge).getVisibility());
        // Channel Two carries a badge and Channel One does not; the icon view stays hidden for a
        // channel that is not a favourite, as the favourites test shows by the reverse.
        assertEquals(View.GONE, card("Channel One").findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, card("Channel One").findViewById(R.id.iconView).getVisibility());
        // Card images arrive asynchronously, so the test waits for the drawable instead of
        // checking it at once.
        waitFor(() -> ((ImageView) card("Channel One").findViewById(R.id.image)).getDrawable() != null);

        click(screen, DRAWER_NAME, "News");
        // The News group holds two channels; the old five children stay until the refilter lands,
        // hence the wait on the count.
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("News", activity.getTitle());
        assertEquals(Arrays.asList("Channel One", "Channel Two"), texts(cards, R.id.title));
        // The chosen group is written to the app's private preference file under the
        // saved-last-group key; the null default makes a missing write fail the assertion.
        assertEquals("News", app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString(app().getString(R.string.saved_last_group_key), null));

        click(screen, DRAWER_NAME, "Settings");
        // The Settings entry starts SettingsActivity instead of changing the group;
        // getNextStartedActivity hands back the intent that the click started.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersByNameAndClosingItRestoresTheGroup()
    {
        openChannelScreen(5);
        // The search starts from Sports so that, after collapsing, the test can check that Sports
        // comes back and not All.
        click(activity.getWindow().getDecorView(), DRAWER_NAME, "Sports");
        waitFor(() -> cards.getChildCount() == 2);
        MenuItem search = menuItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("CHANNEL T", false);
        // The two Sports cards already shown would satisfy the count alone, so the wait also
        // requires Channel Three; the upper-case query still matching "Channel Two" and "Channel
        // Three", neither of which is in Sports, shows that matching ignores case and runs beyond
        // the current group.
        waitFor(() -> cards.getChildCount() == 2 && texts(cards, R.id.title).contains("Channel Three"));
        assertEquals(Arrays.asList("Channel Two", "Channel Three"), texts(cards, R.id.title));

        search.collapseActionView();
        // Closing the search brings back the Sports group's own cards.
        waitFor(() -> texts(cards, R.id.title).equals(Arrays.asList("Channel One", "Sport Extra")));
        // Child 0 being at adapter position 0 means the restored list starts at its top.
        assertEquals(0, cards.getChildAdapterPosition(cards.getChildAt(0)));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void gridIsChosenFromTheMenuAndKeptForTheNextStart()
    {
        openChannelScreen(5);
        // In list mode only the grid switch is offered.
        assertFalse(menuItem(R.id.action_view_list).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_view_grid);
        // Waits until the grid manager is installed and has laid out more cards than a single row
        // of two holds.
        waitFor(() -> cards.getLayoutManager() instanceof GridLayoutManager && cards.getChildCount() > 3);
        int columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, activity.getResources().getDisplayMetrics());
        // The span count is the list's measured width divided by a 220dp column, truncated; with
        // this 640dp-wide configuration that gives 2, as the next line pins.
        assertEquals(cards.getMeasuredWidth() / columnWidth, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        assertEquals(2, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        assertTrue(menuItem(R.id.action_view_list).isVisible());
        assertFalse(menuItem(R.id.action_view_grid).isVisible());

        // A fresh activity starts in grid mode without any menu click, which shows that the layout
        // choice was stored.
        openChannelScreen(4);
        assertTrue(cards.getLayoutManager() instanceof GridLayoutManager);

        // D-pad: moves go by the span offsets, and a move past a row's end or above the first row
        // stays on its card.
        GridLayoutManager grid = (GridLayoutManager) cards.getLayoutManager();
        // With two spans, positions 0 and 1 form the first row: right from 1 stays on 1 at the
        // row's end, left from 2 stays on 2 in the first column, down from 1 adds the span count
        // to reach 3, up from 2 goes to 0, and up from 1 stays because it is in the first row.
        assertEquals(1, grid.findNextPosition(0, View.FOCUS_RIGHT));
        assertEquals(1, grid.findNextPosition(1, View.FOCUS_RIGHT));
        assertEquals(2, grid.findNextPosition(2, View.FOCUS_LEFT));
        assertEquals(3, grid.findNextPosition(1, View.FOCUS_DOWN));
        assertEquals(0, grid.findNextPosition(2, View.FOCUS_UP));
        assertEquals(1, grid.findNextPosition(1, View.FOCUS_UP));
        // DPAD_LEFT on the first column is taken by the list, elsewhere it is not.
        focus(cards.getChildAt(2));
        // Child 2 starts the second row of a two-span grid, so it is in the first column and
        // onKeyDown returns true; child 3 is in the second column, so the key is left to normal
        // focus handling and false comes back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        focus(cards.getChildAt(3));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
    }

    @Test
    public void backClosesAnOpenDrawerFirst()
    {
        openChannelScreen(5);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // The drawer opens without animation, but the close that back triggers animates, which is
        // why the wait drives computeScroll.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll(); // the drawer slides as it is drawn
            return !drawer.isDrawerOpen(Gravity.START);
        });
        // The drawer consumed the back press, so the activity is not finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void favouritesFollowTheCardMenu()
    {
        openChannelScreen(5);
        click(activity.getWindow().getDecorView(), DRAWER_NAME, "Favorites");
        // Favorites starts out empty; an empty list has no children to count, so the wait reads
        // the adapter's item count, and the list_empty view shows.
        waitFor(() -> cards.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty).getVisibility());
        click(activity.getWindow().getDecorView(), DRAWER_NAME, "All");
        waitFor(() -> cards.getChildCount() == 5);

        card("Channel Four").performLongClick();
        assertEquals(Arrays.asList(app().getString(R.string.now_playing), app().getString(R.string.add_to_favorites)), cardMenu());
        // A card that is not a favourite has a two-entry menu, so index 1 is "add to favorites".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> card("Channel Four").findViewById(R.id.iconView).getVisibility() == View.VISIBLE);
        // The card's icon shows once the channel is added, and PlaylistManager's Favorites group
        // now contains the channel.
        assertTrue(PlaylistManager.getChannelsInGroup("Favorites").contains(PlaylistManager.getChannelByName("Channel Four")));

        // The MENU key opens the focused card's menu.
        click(activity.getWindow().getDecorView(), DRAWER_NAME, "Favorites");
        // The single card left in Favorites is Channel Four.
        waitFor(() -> cards.getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.list_empty).getVisibility());
        focus(cards.getChildAt(0));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // For a favourite, the second entry turns into "remove from favorites".
        assertEquals(Arrays.asList(app().getString(R.string.now_playing), app().getString(R.string.remove_from_favorites)), cardMenu());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Removing the channel while Favorites is shown empties the list and brings back the empty
        // view.
        waitFor(() -> cards.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty).getVisibility());
        assertFalse(PlaylistManager.isFavorite(PlaylistManager.getChannelByName("Channel Four")));
    }

    @Test
    public void darkThemeIsAppliedAndAChangeRestartsTheChannelScreen()
    {
        // This test builds its own controllers instead of calling openChannelScreen, so it waits
        // for the playlist itself.
        waitForChannels();
        String key = app().getString(R.string.key_dark_theme);
        // commit writes synchronously, so the activity built next already reads the dark setting.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, true).commit();
        ActivityController<ChannelListActivity> controller = Robolectric.buildActivity(ChannelListActivity.class).setup();
        assertFalse(isLight(controller.get()));
        // Both the channel screen and the settings screen apply the dark theme.
        assertFalse(isLight(Robolectric.setupActivity(SettingsActivity.class)));

        controller.pause();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, false).commit();
        // The preference flips while the screen is paused, and the resume is where the change is
        // detected: the screen starts a new ChannelListActivity and finishes itself.
        controller.resume();
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    private static boolean isLight(android.app.Activity activity)
    {
        TypedValue value = new TypedValue();
        // Resolves appcompat's isLightTheme against the activity's theme; non-zero data means
        // light, and an attribute that does not resolve leaves data at 0, which reads as not
        // light.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        assertNotNull(value);
        return value.data != 0;
    }
}
