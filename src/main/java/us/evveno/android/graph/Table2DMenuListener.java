/*
 * Toolbar menu handler that passes each click, together with its table view, to the view's static
 * copy-menu handler and returns that result.
 */
package us.evveno.android.graph;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class Table2DMenuListener implements Toolbar.OnMenuItemClickListener {
    public final Table2DView view;

    public Table2DMenuListener(Table2DView view) {
        this.view = view;
    }

    @Override public final boolean onMenuItemClick(MenuItem menuItem) {
        return Table2DView.onCopyMenuItem(view, menuItem);
    }
}
