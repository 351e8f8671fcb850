package com.timehop.stickyheadersrecyclerview.a;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Header provider which caches the measured header views by header id.
 */
public class b_2 implements com.timehop.stickyheadersrecyclerview.caching.HeaderProvider {
    private final LongSparseArray b = new LongSparseArray();

    private final com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter a;
    private final com.timehop.stickyheadersrecyclerview.util.OrientationProvider c;

    /**
     * Looks up and builds sticky header views through the adapter; the header for a given id is
     * measured only once.
     */
    public b_2(com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter adapter, com.timehop.stickyheadersrecyclerview.util.OrientationProvider orientationProvider) {
        this.a = adapter;
        this.c = orientationProvider;
    }

    @Override
    public View getHeader(RecyclerView parent, int position) {
        // A non-null result for this id is returned as it is, so it is never re-bound or
        // re-measured, even if the parent has since changed size.
        long headerId = a.getHeaderId(position);
        View header = (View) b.get(headerId);

        if (header == null) {
            RecyclerView.ViewHolder viewHolder = a.onCreateHeaderViewHolder(parent);
            //noinspection unchecked
            a.onBindHeaderViewHolder(viewHolder, position);
            header = viewHolder.itemView;

            // getChildMeasureSpec below reads width and height from the layout params, so a header
            // without them gets wrap-content on both axes.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;

            // Across the scroll axis the parent's full size is given exactly; along it the size is
            // unspecified, so the header takes its natural length.
            if (c.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // Padding is subtracted. With a 1080 px wide parent, 16 px padding on each side and a
            // wrap-content header, the header gets at most 1048 px.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);

            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // The header is placed at the origin; only its measured size is fixed here.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            b.put(headerId, header);
        }

        return header;
    }

    @Override
    public void invalidate() {
        b.clear();
    }
}
