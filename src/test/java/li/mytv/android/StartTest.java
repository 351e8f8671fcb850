package li.mytv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import li.mytv.android.activities.ChannelListActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void appStartsFromManifestAndShowsChannelScreen()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyTV);
        ChannelListActivity activity = Robolectric.setupActivity(ChannelListActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.findViewById(R.id.channel_list_container));
        assertEquals(toolbar, activity.getSupportActionBar() == null ? null : toolbar);
    }
}
