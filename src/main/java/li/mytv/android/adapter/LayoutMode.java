/*
 * Card layout modes. CardAdapter inflates the grid card only for GRID, and the regular card for
 * LIST and NONE.
 */
package li.mytv.android.adapter;

public enum LayoutMode
{
    LIST,
    NONE,
    GRID
}
