/*
 * Routes a menu item click to the fragment's onOptionsItemSelected, returning its handled result
 * so clicks share the fragment's menu handling.
 */
package us.evveno.android.graph;

import android.view.MenuItem;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final GraphFragment fragment;

    public MenuClickListener(GraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.fragment.onOptionsItemSelected(menuItem);
    }
}
