/*
 * RecyclerView that, in grid mode, fits as many columns as its measured width allows, using a
 * column width from the android:columnWidth layout attribute. Callers pick useLinearLayout or
 * useGridLayout. onMeasure then resets the grid's span count on each measure, and getColumnsCount
 * reports the last count computed.
 */
package li.mytv.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import li.mytv.android.GridLayoutManager;

public class AutoColumnRecyclerView extends RecyclerView
{
    /**
     * Stays -1 when no attributes were given or the attribute is absent; onMeasure then leaves the
     * span count untouched.
     */
    private int columnWidth = -1;
    private LinearLayoutManager layoutManager;
    /**
     * Stays 0 until a layout manager is chosen and a measure pass has run.
     */
    private int columnCount;

    public AutoColumnRecyclerView(Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    public AutoColumnRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoColumnRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs)
    {
        if (attrs != null)
        {
            final int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            final TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
    }

    public void useLinearLayout()
    {
        layoutManager = new LinearLayoutManager(getContext());

        setLayoutManager(layoutManager);
    }

    public void useGridLayout()
    {
        layoutManager = new GridLayoutManager(getContext(), 1);

        setLayoutManager(layoutManager);
    }

    public int getColumnsCount()
    {
        return columnCount;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0 && layoutManager != null && layoutManager instanceof GridLayoutManager)
        {
            // Integer division floors the result, and max keeps at least one column. Example: 1000
            // px wide with 300 px columns gives 3; 200 px wide gives 0, raised to 1.
            columnCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
        }
        else
        {
            // The grid manager is held in a LinearLayoutManager field, so it passes this check
            // too, and a grid with no column width reports one column.
            if (layoutManager instanceof LinearLayoutManager)
            {
                columnCount = 1;
            }
        }
    }
}
