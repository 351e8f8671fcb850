/*
 * RecyclerView adapter for a list of EPG programs with sticky headers. Each program's header id is
 * its timestamp, and each header shows that timestamp relative to now at day resolution. Rows show
 * the program text and get a click listener that holds their bind-time position. The list is a raw
 * List whose elements are cast to EpgProgram, and the context and callback are static fields
 * shared by all instances.
 */
package li.mytv.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import li.mytv.android.R;
import li.mytv.mytvcommon.model.EpgProgram;

public class ChannelAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter
{
    private static final String className = ChannelAdapter.class.getName();
    private static Context appContext;
    private static ClickCallback clickCallback;
    private List programs;

    public ChannelAdapter(Context context, List programs, ClickCallback callback)
    {
        // Copies the given list; elements that are not EpgProgram fail with ClassCastException
        // when cast in getProgram or bindItemViewHolder.
        this.programs = new ArrayList();
        this.programs.addAll(programs);

        appContext = context;
        clickCallback = callback;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Adjacent programs with equal timestamps share one header. For example, three programs
        // with the same timestamp appear under a single header.
        return getProgram(position).getTimestamp();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_header, parent, false);
        return new HeaderViewHolder(this, view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        EpgProgram program = getProgram(position);
        long currTime = System.currentTimeMillis();

        TextView textView = (TextView) viewHolder.itemView;
        // The timestamp is passed as milliseconds to DateUtils, and DAY_IN_MILLIS sets the
        // smallest unit shown to whole days.
        textView.setText(DateUtils.getRelativeTimeSpanString(program.getTimestamp(), currTime, DateUtils.DAY_IN_MILLIS));
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_simple, parent, false);
        return new ItemViewHolder(this, view);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position)
    {
        // The listener captures the position at bind time, so it is not updated if the item moves
        // without being rebound.
        holder.itemView.setOnClickListener(new ChannelClickListener(this, position));
        holder.bindProgram((EpgProgram) programs.get(position));
    }

    public EpgProgram getProgram(int position)
    {
        return (EpgProgram) programs.get(position);
    }

    @Override
    public int getItemCount()
    {
        return programs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }
}
