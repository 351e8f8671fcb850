/*
 * Callbacks that cards invoke: a click, a request to choose among a channel's URLs, a now-playing
 * request, and focus gain.
 */
package li.mytv.android.adapter;

import li.mytv.mytvcommon.model.Channel;

public interface CardListener
{
    void onItemClicked(Channel item);

    void onItemSelected(Channel item);

    void onItemMenuRequested(Channel item);

    void onItemFocused(Channel item);
}
