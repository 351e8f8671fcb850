/*
 * Holder for a sticky header row; ChannelAdapter casts its item view to a TextView to show the
 * relative date.
 */
package li.mytv.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    final ChannelAdapter adapter;

    HeaderViewHolder(ChannelAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
