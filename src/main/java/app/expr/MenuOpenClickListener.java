/*
 * Menu listener that holds a fragment and a type and, on click, calls LibraryIntents.onOpenClick,
 * which starts the library screen for a result and reports the click as handled.
 */
package app.expr;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public final class MenuOpenClickListener implements MenuItem.OnMenuItemClickListener
{
    public final String type;
    public final Fragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return LibraryIntents.onOpenClick(this.fragment, this.type, item);
    }

    public MenuOpenClickListener(Fragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }
}
