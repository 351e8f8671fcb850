/*
 * Draws the theme's list divider as thin strips over a RecyclerView and reserves the same margin
 * around every item. The divider is read once from android.R.attr.listDivider and dimmed to alpha
 * 70 of 255. On each draw pass it goes over the attached children and places one strip under each
 * child and one strip down its right edge. Both strips are pushed out from the child by the
 * child's layout margins plus the configured margin.
 */
package li.mytv.android.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute set with a single entry, so the drawable is read from index 0 of the styled
     * attributes.
     */
    private static final int[] LIST_DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Shared by both draw methods: setBounds moves this one drawable to each strip before it is
     * drawn.
     */
    private Drawable divider;
    private int margin;


    /**
     * The TypedArray is recycled right after the drawable is taken out, because it is a pooled
     * resource.
     */
    public DividerDecoration(Context context, int margin) {
        final TypedArray a = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        divider.setAlpha(70);
        this.margin = margin;
    }

    /**
     * Despite the name, each strip is horizontal: it is as tall as the divider's intrinsic height
     * and sits under the child. For example, a child with bottom 200, bottomMargin 4 and margin 8
     * gets a strip starting at y 212.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {

        if (parent.getChildCount() == 0) {
            return;
        }

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getLeft() - params.leftMargin - this.margin;
            final int right = child.getRight() + params.rightMargin + this.margin;
            final int top = child.getBottom() + params.bottomMargin + this.margin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Each strip is vertical: it is as wide as the divider's intrinsic width, starts just right of
     * the child and spans the child's height plus margins on both ends.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int left = child.getRight() + params.rightMargin + this.margin;
            final int right = left + divider.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin - this.margin;
            final int bottom = child.getBottom() + params.bottomMargin + this.margin;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }

    /**
     * Every item gets the same inset on all four sides, so with margin 0 items get no extra
     * spacing.
     */
    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        outRect.set(this.margin, this.margin, this.margin, this.margin);
    }

    /**
     * onDrawOver runs after the children are drawn, so the strips appear on top of item content.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }
}
