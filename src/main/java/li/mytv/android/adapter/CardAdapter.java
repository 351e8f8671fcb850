/*
 * RecyclerView adapter that shows channels as cards and picks the card layout from the provider's
 * mode. It maps each position to the holder last bound there, so refreshItem, refreshAllItems,
 * first-item focus and the context menu can reach on-screen cards directly. context and listener
 * are static, so every adapter instance and every CardViewHolder shares the values from the most
 * recently constructed adapter. focusedPosition is written by CardFocusListener and read when the
 * context menu is opened.
 */
package li.mytv.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;
import li.mytv.android.R;
import li.mytv.mytvcommon.model.Channel;

public class CardAdapter extends RecyclerView.Adapter
{
    private static final String className = CardAdapter.class.getName();
    /**
     * Static and shared with CardViewHolder, which uses it for favorite changes and string
     * lookups; each new adapter overwrites it.
     */
    static Context context;
    static CardListener listener;
    // Data provider
    List<Channel> items;
    /**
     * Starts at 0, so openFocusedContextMenu targets the first position until a card gains focus.
     */
    int focusedPosition = 0;
    Picasso imageLoader;
    /**
     * Filled in bindCardViewHolder. An entry is only replaced when another holder is bound at the
     * same position, and the whole map is replaced in setItems.
     */
    private HashMap<Integer, CardViewHolder> viewHolders;
    private LayoutModeProvider layoutModeProvider;

    public CardAdapter(final Context context, final List<Channel> items, CardListener listener, LayoutModeProvider layoutModeProvider)
    {
        // Copies the caller's list, so later changes to that list do not affect the adapter.
        this.items = new ArrayList<Channel>();
        this.items.addAll(items);
        this.imageLoader = Picasso.with(context);
        CardAdapter.context = context;
        CardAdapter.listener = listener;
        this.layoutModeProvider = layoutModeProvider;
        viewHolders = new HashMap<>();
    }

    private void focusFirstItem()
    {
        if (viewHolders != null)
        {
            // Only a holder that is already in the map for position 0 can take focus; otherwise
            // nothing happens.
            CardViewHolder holder = viewHolders.get(0);
            if (holder != null)
            {
                Timber.d("focusFirstRow");
                holder.itemView.requestFocus();
            }
        }
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // GRID uses item_card2, while LIST and NONE both use item_card.
        if (layoutModeProvider.getLayoutMode() == LayoutMode.GRID)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card2, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        }
        return new CardViewHolder(this, view);
    }

    public void refreshAllItems()
    {
        for (CardViewHolder holder : viewHolders.values())
        {
            holder.refreshState();
        }
    }

    /**
     * Every channel whose name matches is refreshed, so duplicate names refresh several cards.
     * position advances for every item so that it stays equal to the adapter position.
     */
    public void refreshItem(String name)
    {
        int position = 0;
        for (Channel c : items)
        {
            if (c.getName().equals(name))
            {
                CardViewHolder holder = viewHolders.get(position);
                if (holder != null)
                {
                    holder.refreshState();
                }
            }
            position++;
        }
    }

    public void setItems(List<Channel> newItems)
    {
        // A fresh map drops the holders bound to the old list, so refresh calls skip them until
        // they are bound again.
        viewHolders = new HashMap<>();
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        focusFirstItem();
        Timber.d("LIST SIZE: %d", items.size());
    }

    public void bindCardViewHolder(CardViewHolder holder, final int position)
    {

        holder.bindItem(items.get(position));

        // New listeners are attached on every bind and replace those from the holder's previous
        // binding.
        holder.itemView.setOnClickListener(new CardClickListener(this, holder));
        holder.itemView.setOnFocusChangeListener(new CardFocusListener(this, holder));

        // The button is missing from some card layouts, so it only gets a listener when
        // findViewById found it.
        if (holder.nowPlayingButton != null)
        {
            holder.nowPlayingButton.setOnClickListener(new CardMenuListener(this, holder));
        }

        viewHolders.put(position, holder);
    }

    public int getFocusedPosition()
    {
        return this.focusedPosition;
    }

    public void openFocusedContextMenu()
    {
        Timber.d("openContextMenuForFocusedItem");
        // Any exception while showing the menu is logged and swallowed.
        try
        {
            CardViewHolder holder = viewHolders.get(this.focusedPosition);
            if (holder != null)
            {
                holder.itemView.showContextMenu();
            }
        }
        catch (Exception e)
        {
            Timber.e("Error opening context menu");
        }
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindCardViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createCardViewHolder(parent, viewType);
    }
}
