/*
 * Forwards a click on a card to the adapter's shared listener, passing the channel bound to the
 * holder at click time.
 */
package li.mytv.android.adapter;

import android.view.View;

class CardClickListener implements View.OnClickListener
{
    final CardAdapter adapter;
    final CardViewHolder holder;

    CardClickListener(CardAdapter adapter, CardViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        adapter.listener.onItemClicked(this.holder.item);
    }
}
