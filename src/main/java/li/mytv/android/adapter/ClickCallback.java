/*
 * Callback type with no methods, stored statically by ChannelAdapter.
 */
package li.mytv.android.adapter;

public interface ClickCallback {
}
