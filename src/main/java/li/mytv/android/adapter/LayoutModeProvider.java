/*
 * Supplies the mode CardAdapter checks each time it creates a card holder.
 */
package li.mytv.android.adapter;

public interface LayoutModeProvider
{
    LayoutMode getLayoutMode();
}
