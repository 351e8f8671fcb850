/*
 * Holder for one program row in ChannelAdapter. bindProgram shows the description as the title and
 * the title as the subtitle. It styles the row by comparing the current time in epoch seconds with
 * the program's start and stop: upcoming rows are plain, the running row is bold with its
 * indicator shown, and ended rows are dimmed. The holder registers itself for context menus, but
 * it adds no entries and does not consume menu clicks.
 */
package li.mytv.android.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import li.mytv.android.R;
import li.mytv.mytvcommon.model.EpgProgram;

public class ItemViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener
{
    public final TextView titleView;
    public final TextView subtitleView;
    public final View indicatorView;
    public final View itemView;
    public EpgProgram program;
    final ChannelAdapter adapter;

    public ItemViewHolder(ChannelAdapter adapter, View view)
    {
        super(view);

        this.adapter = adapter;
        this.itemView = view;
        // All three views must exist in the row layout, because bindProgram uses them without null
        // checks.
        this.titleView = (TextView) view.findViewById(R.id.program_title);
        this.subtitleView = (TextView) view.findViewById(R.id.program_subtitle);
        this.indicatorView = view.findViewById(R.id.indicator);
        view.setOnCreateContextMenuListener(this); // adding onCreateContextMenu
    }

    public void bindProgram(EpgProgram item)
    {
        // Current time in seconds, so getStart and getStop must be in epoch seconds for these
        // comparisons to hold.
        long timeNow = System.currentTimeMillis() / 1000;
        this.program = item;
        this.titleView.setText(item.getDescription());
        this.subtitleView.setText(item.getTitle());

        // updating text style and indicator visibility
        if (timeNow < item.getStart()) // programme not started
        {
            this.titleView.setAlpha(1f);
            this.subtitleView.setAlpha(1f);
            this.titleView.setTypeface(null, Typeface.NORMAL);
            this.subtitleView.setTypeface(null, Typeface.NORMAL);
            this.indicatorView.setVisibility(View.INVISIBLE);
        }
        else if (timeNow >= item.getStart() && timeNow < item.getStop()) // programme in progress
        {
            this.titleView.setAlpha(1f);
            this.subtitleView.setAlpha(1f);
            this.titleView.setTypeface(null, Typeface.BOLD);
            this.subtitleView.setTypeface(null, Typeface.BOLD);
            this.indicatorView.setVisibility(View.VISIBLE);
        }
        else // programme ended
        {
            // Ended programs are drawn at 40% opacity.
            this.titleView.setAlpha(0.4f);
            this.subtitleView.setAlpha(0.4f);
            this.titleView.setTypeface(null, Typeface.NORMAL);
            this.subtitleView.setTypeface(null, Typeface.NORMAL);
            this.indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        return false;
    }

    @Override
    public String toString()
    {
        // Appends the subtitle text, the program title, so logged holders can be identified.
        return super.toString() + " '" + this.subtitleView.getText() + "'";
    }
}
