/*
 * When a card gains focus, stores the holder's current adapter position as the adapter's focused
 * position and notifies the shared listener; losing focus is only logged.
 */
package li.mytv.android.adapter;

import android.view.View;

import timber.log.Timber;

class CardFocusListener implements View.OnFocusChangeListener
{
    final CardAdapter adapter;
    final CardViewHolder holder;

    CardFocusListener(CardAdapter adapter, CardViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's position
            // is unknown, and that value would be stored as is.
            adapter.focusedPosition = holder.getAdapterPosition();
            adapter.listener.onItemFocused(holder.item);
        }
        Timber.d("FOCUS %d, %b", adapter.focusedPosition, hasFocus);
    }
}
