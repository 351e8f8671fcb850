/*
 * RecyclerView that switches between showing itself, an empty view and an error view. An
 * EmptyViewObserver on the current adapter re-runs the check after data changes, and each setter
 * re-runs it too. A shown error hides both the list and the empty view. Nothing appears unless the
 * visibility last requested for the list is VISIBLE.
 */
package li.mytv.android.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecycleEmptyErrorView extends AutoColumnRecyclerView
{
    private final RecyclerView.AdapterDataObserver dataObserver = new EmptyViewObserver(this);
    /**
     * Visibility requested by callers. It is kept apart from the real visibility because
     * updateViewsVisibility hides the list through super.setVisibility, which leaves this value
     * alone.
     */
    private int visibility;

    public RecycleEmptyErrorView(final Context context)
    {
        super(context);

        visibility = getVisibility();
    }

    public RecycleEmptyErrorView(final Context context,
                                 final AttributeSet attrs)
    {
        super(context,
              attrs);

        visibility = getVisibility();
    }

    public RecycleEmptyErrorView(final Context context,
                                 final AttributeSet attrs,
                                 final int defStyle)
    {
        super(context,
              attrs,
              defStyle);

        visibility = getVisibility();
    }

    private View emptyView;
    private View errorView;
    private boolean errorShown;

    /**
     * Shows the empty view instead of the list when the adapter has no items.
     */
    final void updateViewsVisibility()
    {
        // Nothing changes until both an empty view and an adapter are set.
        if (emptyView != null && getAdapter() != null)
        {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            // Example: 0 items, no error, requested VISIBLE: empty view VISIBLE, list GONE. 3
            // items: empty view GONE, list VISIBLE. Error shown: both GONE, and only the error
            // view appears.
            emptyView.setVisibility(emptyViewVisible && isErrorShown() == false && visibility == VISIBLE ? VISIBLE : GONE);
            super.setVisibility(emptyViewVisible || isErrorShown() == true || visibility != VISIBLE ? GONE : VISIBLE);
        }
    }

    private void updateErrorViewVisibility()
    {
        if ( errorView != null )
        {
            errorView.setVisibility(isErrorShown() && visibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    private boolean isErrorShown()
    {
        // An error counts only when an error view exists.
        return errorView != null && errorShown;
    }

    @Override
    public void setAdapter(final Adapter adapter)
    {
        final Adapter oldAdapter = getAdapter();
        // Moves the observer from the old adapter to the new one, so only the current adapter's
        // changes trigger updates.
        if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(dataObserver);

        super.setAdapter(adapter);

        if (adapter != null)
        {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        updateViewsVisibility();
    }

    public void setEmptyView(final View emptyView)
    {
        this.emptyView = emptyView;

        updateViewsVisibility();
    }

    public void setErrorView(View errorView)
    {
        this.errorView = errorView;

        updateErrorViewVisibility();
        updateViewsVisibility();
    }

    public void setErrorShown(boolean errorShown)
    {
        this.errorShown = errorShown;

        updateErrorViewVisibility();
        updateViewsVisibility();
    }


    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Stored after super, so the checks below use the requested value; they may then hide the
        // list again through super.setVisibility, which bypasses this override.
        this.visibility = visibility;
        updateErrorViewVisibility();
        updateViewsVisibility();
    }
}
