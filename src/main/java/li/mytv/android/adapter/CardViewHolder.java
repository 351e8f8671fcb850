/*
 * Holds the views of one channel card and keeps them in step with the channel's state. bindItem
 * stores the channel, sets title and logo, then calls refreshState, which sets visibility from the
 * current EPG program, URL count, enabled flag and favorite status. The holder also builds the
 * card's context menu from that state and handles the chosen entries through PlaylistManager and
 * the adapter's static listener. bindItem must run before refreshState or the menu, because both
 * read item.
 */
package li.mytv.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsButton;
import com.mikepenz.iconics.view.IconicsImageView;

import li.mytv.android.R;
import li.mytv.mytvcommon.data.EpgManager;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.model.Channel;
import li.mytv.mytvcommon.model.EpgProgram;

public class CardViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener,
        View.OnCreateContextMenuListener
{
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView imageView;
    /**
     * nowPlayingButton, subtitleView and badgeView may be absent from the layout and are
     * null-checked. titleView, imageView, iconView and progressBar are used without checks, so
     * both card layouts must contain them.
     */
    public final IconicsButton nowPlayingButton;
    public final IconicsImageView iconView;
    public final View itemView;
    public final View badgeView;
    public final ProgressBar progressBar;
    final CardAdapter adapter;
    /**
     * These final ints have constant initialisers, which makes them compile-time constants and
     * lets them serve as case labels in onMenuItemClick.
     */
    public final int menuIdAddFavorite = 1;
    public final int menuIdRemoveFavorite = 2;
    public final int menuIdChooseUrl = 3;
    public final int menuIdNowPlaying = 4;
    public Channel item;
    public EpgProgram nowPlaying;


    public CardViewHolder(CardAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        this.itemView = view;
        this.titleView = (TextView) this.itemView.findViewById(R.id.title);
        this.subtitleView = (TextView) this.itemView.findViewById(R.id.subtitle);
        this.imageView = (ImageView) itemView.findViewById(R.id.image);
        this.nowPlayingButton = (IconicsButton) itemView.findViewById(R.id.nowPlayingButton);
        this.iconView = (IconicsImageView) itemView.findViewById(R.id.iconView);
        this.badgeView = view.findViewById(R.id.badge);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Long-pressing the card then builds its menu through onCreateContextMenu below.
        view.setOnCreateContextMenuListener(this); // adding onCreateContextMenu
    }

    public void refreshState()
    {
        // Cached so that onCreateContextMenu offers the now-playing entry only when a current
        // program exists.
        this.nowPlaying = EpgManager.getCurrentProgram(this.item);
        if (this.nowPlaying != null)
        {
            if (this.subtitleView != null)
            {
                this.subtitleView.setVisibility(View.VISIBLE);
                this.subtitleView.setText(nowPlaying.getTitle());
            }
            if (this.nowPlayingButton != null)
            {
                this.nowPlayingButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (this.subtitleView != null)
            {
                this.subtitleView.setVisibility(View.GONE);
            }
            if (this.nowPlayingButton != null)
            {
                this.nowPlayingButton.setVisibility(View.GONE);
            }
        }

        // Example: a channel with 2 URLs shows the badge, while one with 1 or 0 URLs hides it.
        if (this.item.getVideoUrls().size() > 1)
        {
            if (this.badgeView != null)
            {
                this.badgeView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (this.badgeView != null)
            {
                this.badgeView.setVisibility(View.GONE);
            }
        }

        // An enabled channel shows the progress bar in place of the logo. INVISIBLE keeps the
        // logo's space in the layout, so the card does not change size.
        if (this.item.isEnabled())
        {
            this.progressBar.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.progressBar.setVisibility(View.GONE);
            this.imageView.setVisibility(View.VISIBLE);
        }

        if (PlaylistManager.isFavorite(this.item))
        {
            this.iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.iconView.setVisibility(View.GONE);
        }
    }

    public void bindItem(final Channel item)
    {
        this.item = item;
        titleView.setText(this.item.getName());

        // Picasso loads the logo asynchronously, so the image may appear after this method
        // returns.
        adapter.imageLoader.load(this.item.getLogoUrl()).into(imageView);

        refreshState();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The now-playing entry goes in group 0 and the rest in group 1; only one of add or remove
        // favorite is ever added.
        menu.setHeaderTitle(this.item.getName());
        // add menu entries here
        if (this.nowPlaying != null)
        {
            menu.add(0, menuIdNowPlaying, 0, R.string.now_playing).setOnMenuItemClickListener(this);
        }

        if (!PlaylistManager.isFavorite(this.item))
        {
            menu.add(1, menuIdAddFavorite, 0, R.string.add_to_favorites).setOnMenuItemClickListener(this);
        }
        else
        {
            menu.add(1, menuIdRemoveFavorite, 0, R.string.remove_from_favorites).setOnMenuItemClickListener(this);
        }
        if (this.item.hasMultipleUrls())
        {
            menu.add(1, menuIdChooseUrl, 0, R.string.choose_channel_url).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Every branch leaves result false, so the click is not consumed and other handlers, such
        // as an activity's context item callback, may still run.
        boolean result = false;
        int menuId = item.getItemId();
        // list form menu id's here
        switch (menuId)
        {
            case menuIdAddFavorite:
                PlaylistManager.addFavorite(this.item, CardAdapter.context);
                result = false;
                break;
            case menuIdRemoveFavorite:
                // Example: while the favorites group is shown, removing a favorite sets stayInList
                // false and takes the card out of this adapter. In any other group the card stays.
                boolean stayInList = true;
                String currentGroup = PlaylistManager.getCurrentGroup();
                if (currentGroup != null && currentGroup.equals(CardAdapter.context.getString(R.string.fav_channels_group_name)))
                {
                    stayInList = false;
                }
                PlaylistManager.removeFavorite(this.item, CardAdapter.context, stayInList);
                result = false;
                if (!stayInList)
                {
                    // The index is read before removal, because the item's position is lost once
                    // it is removed; indexOf matches using equals.
                    int position = adapter.items.indexOf(this.item);
                    adapter.items.remove(this.item);
                    adapter.notifyItemRemoved(position);
                }
                break;
            case menuIdChooseUrl:
                CardAdapter.listener.onItemSelected(this.item);
                result = false;
                break;
            case menuIdNowPlaying:
                CardAdapter.listener.onItemMenuRequested(this.item);
                result = false;
                break;
        }

        return result;
    }
}
