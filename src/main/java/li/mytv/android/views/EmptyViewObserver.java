/*
 * Asks its RecycleEmptyErrorView to recompute visibility after a full change, an insert or a
 * removal. Moves and item-content changes are not overridden, so they trigger no recompute.
 */
package li.mytv.android.views;

import android.support.v7.widget.RecyclerView;

class EmptyViewObserver extends RecyclerView.AdapterDataObserver
{
    final RecycleEmptyErrorView view;

    EmptyViewObserver(final RecycleEmptyErrorView view)
    {
        this.view = view;
    }

    @Override
    public void onChanged()
    {
        view.updateViewsVisibility();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount)
    {
        view.updateViewsVisibility();
    }

    @Override
    public void onItemRangeRemoved(int fromPosition, int toPosition)
    {
        view.updateViewsVisibility();
    }
}
