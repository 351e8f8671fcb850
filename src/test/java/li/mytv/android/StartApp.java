package li.mytv.android;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.FileOutputStream;
import java.io.OutputStream;

import li.mytv.android.activities.ChannelListActivity;

/**
 * The start command (see README): the stub server with the sample data, or with the playlist and
 * listings files named by -Dmytv.playlist and -Dmytv.listings, then MyTV and ChannelListActivity
 * on a TV screen, out of touch mode as a D-pad device is. It prints what the screen shows and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartApp extends AppHarness
{
    @Test
    public void run() throws Exception
    {
        waitForChannels();
        waitFor(() -> broadcasts("li.mytv.Broadcast.ProgramProvider.CurrentProgramListChanged") > 0);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ChannelListActivity activity = Robolectric.setupActivity(ChannelListActivity.class);
        RecyclerView cards = activity.findViewById(R.id.card_recycler_view);
        waitFor(() -> cards.getChildCount() > 0);
        // Picasso loads the logos in the background: wait for those that the stub has.
        for (int i = 0; i < cards.getChildCount(); i++)
        {
            View card = cards.getChildAt(i);
            if (stub.hasLogo(((TextView) card.findViewById(R.id.title)).getText().toString()))
            {
                waitFor(() -> ((ImageView) card.findViewById(R.id.image)).getDrawable() != null);
            }
        }
        // The first card has the focus, and 600 ms later its guide shows in the right pane.
        String first = ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString();
        TextView guide = activity.findViewById(R.id.textSubtitle);
        waitFor(() -> cards.getChildAt(0).hasFocus() && first.equals(guide.getText().toString()));
        View screen = activity.getWindow().getDecorView();
        idle(500); // the logos fade in

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Groups: " + texts(screen, R.id.material_drawer_name));
        System.out.println("Guide: " + guide.getText());
        for (int i = 0; i < cards.getChildCount(); i++)
        {
            View card = cards.getChildAt(i);
            TextView nowPlaying = card.findViewById(R.id.subtitle);
            System.out.println("Channel: " + ((TextView) card.findViewById(R.id.title)).getText()
                    + (nowPlaying.getVisibility() == View.VISIBLE ? " | now: " + nowPlaying.getText() : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
