/*
 * Routes each menu item click to LibraryBaseActivity.handleMenuItem for the stored activity; the
 * boolean it returns tells the menu whether the click was consumed.
 */
package app.expr;

import android.view.MenuItem;

import us.evveno.android.lib.LibraryBaseActivity;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener
{
    public final LibraryBaseActivity owner;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return LibraryBaseActivity.handleMenuItem(this.owner, item);
    }

    public MenuClickListener(LibraryBaseActivity owner) {
        this.owner = owner;
    }
}
