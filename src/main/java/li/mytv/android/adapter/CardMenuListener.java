/*
 * Forwards a click on the card's now-playing button to the shared listener as a menu request for
 * the bound channel.
 */
package li.mytv.android.adapter;

import android.view.View;

class CardMenuListener implements View.OnClickListener
{
    final CardAdapter adapter;
    final CardViewHolder holder;

    CardMenuListener(CardAdapter adapter, CardViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        adapter.listener.onItemMenuRequested(this.holder.item);
    }
}
