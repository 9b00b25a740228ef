/*
 * Menu click listener that defers to the static LibraryBaseActivity.handleMenuItem with the held
 * activity and returns its result as the handled flag.
 */
package app.expr;

import android.view.MenuItem;

import us.evveno.android.lib.LibraryBaseActivity;

public final class MenuItemHandler implements MenuItem.OnMenuItemClickListener {
    public final LibraryBaseActivity host;

    public MenuItemHandler(LibraryBaseActivity host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return LibraryBaseActivity.handleMenuItem(this.host, menuItem);
    }
}
