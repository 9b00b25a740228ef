/*
 * Forwards each toolbar menu click to Table2DView.onDeleteMenuItem for the stored table and
 * returns its result as the handled flag.
 */
package us.evveno.android.graph;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class TableMenuItemListener
implements Toolbar.OnMenuItemClickListener {
    public final Table2DView table;

    public TableMenuItemListener(final Table2DView table) {
        super();
        this.table = table;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return Table2DView.onDeleteMenuItem(this.table, menuItem);
    }
}
