/*
 * Forwards a menu item click to the fragment's options-item handler, so the click counts as
 * handled exactly when the fragment says so.
 */
package us.evveno.android.graph;

import android.view.MenuItem;

public final class FragmentMenuListener implements MenuItem.OnMenuItemClickListener {
    public final GraphFragment fragment;

    public FragmentMenuListener(GraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean onMenuItemClick(MenuItem menuItem) {
        return fragment.onOptionsItemSelected(menuItem);
    }
}
