/*
 * Routes detail toolbar clicks to the fragment's onOptionsItemSelected, so the toolbar and the
 * options menu share one handler and its handled result.
 */
package li.mytv.android.fragments;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ProgramListFragment fragment;

    ToolbarMenuListener(ProgramListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return fragment.onOptionsItemSelected(menuItem);
    }
}
