package li.mytv.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import li.mytv.android.activities.ChannelListActivity;
import li.mytv.stub.StubServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the stub server before the app, so that MyTV's start-up requests reach it, and runs the
 * main looper while the app waits for its answers.
 */
public abstract class AppHarness
{
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() throws IOException
    {
        stub = StubServer.withSampleData(1230).start(0);
    }

    @AfterClass
    public static void stopStub()
    {
        stub.stop();
    }

    protected ActivityController<ChannelListActivity> controller;
    protected ChannelListActivity activity;
    protected RecyclerView cards;

    protected void openChannelScreen(int channels)
    {
        waitForChannels();
        controller = Robolectric.buildActivity(ChannelListActivity.class).setup();
        activity = controller.get();
        cards = activity.findViewById(R.id.card_recycler_view);
        waitFor(() -> cards.getChildCount() == channels);
    }

    protected View card(String name)
    {
        for (int i = 0; i < cards.getChildCount(); i++)
        {
            if (texts(cards.getChildAt(i), R.id.title).contains(name))
            {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** Focuses the view as the D-pad does (Robolectric's activity keeps its focus apart). */
    protected void focus(View view)
    {
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
    }

    /** The titles of the card's context menu, which shows as a list dialog. */
    protected static List<String> cardMenu()
    {
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
        {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    protected static Context app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app run for the given time. */
    protected static void idle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            // The looper clock follows real time, so delayed messages come due as they would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the app");
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, so that a state that
     * a later task ends (such as a loading mark) is seen.
     */
    protected static void stepUntil(BooleanSupplier condition)
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        if (!condition.getAsBoolean())
        {
            throw new AssertionError("not reached");
        }
    }

    /** Waits until this test's app has parsed the playlist that the start-up fetched. */
    protected static void waitForChannels()
    {
        waitFor(() -> broadcasts("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated") > 0);
    }

    /** How many broadcasts of the action the app has sent so far. */
    protected static int broadcasts(String action)
    {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
        {
            count += action.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Installs an app whose activity can view the scheme's data of the type, as a player does. */
    protected static void installViewer(Context context, String packageName, String label, String scheme, String type) throws Exception
    {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        packageManager.installPackage(packageInfo);
        ComponentName player = new ComponentName(packageName, packageName + ".Player");
        packageManager.addActivityIfNotPresent(player).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addDataType(type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(player, filter);
    }

    /** Clicks what shows the text in a view of the given id, as a user's tap on it would. */
    protected static void click(View root, int id, String text)
    {
        View view = find(root, id, text);
        while (!view.hasOnClickListeners())
        {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View root, int id, String text)
    {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
        {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** The texts of the views with the given id under the root, in layout order. */
    protected static List<String> texts(View root, int id)
    {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE)
        {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
