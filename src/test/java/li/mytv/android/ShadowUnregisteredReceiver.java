package li.mytv.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test host: Robolectric queues a broadcast for each receiver registered when it is sent and
 * delivers it later even if the receiver was unregistered in between. Android does not, so a
 * broadcast is dropped here when its receiver is no longer registered as it runs. Receivers from
 * the manifest stay registered (Robolectric registers them at start), so they still get theirs.
 */
@Implements(BroadcastReceiver.class)
public class ShadowUnregisteredReceiver extends ShadowBroadcastReceiver
{
    @RealObject
    private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort)
    {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
        {
            if (registered.broadcastReceiver == realReceiver)
            {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}
