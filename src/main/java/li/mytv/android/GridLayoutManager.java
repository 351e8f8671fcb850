package li.mytv.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grid layout manager that moves focus by span offsets when the default focus search fails.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager
{
    public GridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Checks whether a one-step move leaves the current row, or a row move leaves the items. With 4
     * spans, moving +1 from position 7 gives index 3 + 1 = 4, which is out of bounds.
     */
    private boolean isOutOfBounds(int position, int directionOffset)
    {
        int spanCount = getSpanCount();
        if (Math.abs(directionOffset) == 1)
        {
            int index = position % spanCount + directionOffset;
            return index < 0 || index >= spanCount;
        }
        else
        {
            int row = position + directionOffset;
            return row < 0 || row >= getItemCount();
        }
    }

    /**
     * Maps a focus direction to a position offset. A vertical grid uses ±1 along a row and
     * ±spanCount across rows; a horizontal grid swaps the two. Any other direction gives 0.
     */
    protected int getDirectionOffset(int direction)
    {
        int D = 0;
        int spanCount = getSpanCount();
        final int orientation = getOrientation();

        if (orientation == VERTICAL)
        {
            switch (direction)
            {
                case View.FOCUS_LEFT:
                    D = -1;
                    break;
                case View.FOCUS_RIGHT:
                    D = 1;
                    break;
                case View.FOCUS_UP:
                    D = -spanCount;
                    break;
                case View.FOCUS_DOWN:
                    D = spanCount;
                    break;
            }
        }
        else if (orientation == HORIZONTAL)
        {
            switch (direction)
            {
                case View.FOCUS_LEFT:
                    D = -spanCount;
                    break;
                case View.FOCUS_RIGHT:
                    D = spanCount;
                    break;
                case View.FOCUS_UP:
                    D = -1;
                    break;
                case View.FOCUS_DOWN:
                    D = 1;
                    break;
            }

        }
        return D;
    }

    /**
     * Returns the next position relative to the given position by the given
     * direction
     *
     * @param position
     *            The current item position
     * @param direction
     *            The direction to search
     * @return The next position
     */
    protected int findNextPosition(final int position, final int direction)
    {
        final int directionOffset = getDirectionOffset(direction);
        // When the move would leave the row or the items, the current position is returned, so
        // focus stays on the same item.
        if (isOutOfBounds(position, directionOffset))
        {
            return position;
        }
        return position + directionOffset;
    }

    @Override
    public View onFocusSearchFailed(View view, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // The superclass result serves only as a null check. When it finds nothing, null is
        // returned and no offset is tried.
        View cur = super.onFocusSearchFailed(view, focusDirection, recycler, state);
        if (cur == null)
        {
            return null;
        }

        int currentPosition = getPosition(view);
        int nextPosition = findNextPosition(currentPosition, focusDirection);
        // Returns null if no view is attached at the target position, for example when it is
        // scrolled off screen.
        return findViewByPosition(nextPosition);
    }
}
