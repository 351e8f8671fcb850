/*
 * Click handler for a program row; it logs the position captured when the row was bound.
 */
package li.mytv.android.adapter;

import android.view.View;

import timber.log.Timber;

class ChannelClickListener implements View.OnClickListener
{
    final ChannelAdapter adapter;
    final int position;

    ChannelClickListener(ChannelAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        Timber.d("onClick: " + this.position);
    }
}
