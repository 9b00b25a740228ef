package app.expr;

import android.view.View;
import android.widget.ListView;

import us.evveno.android.lib.LibraryListFragment;

public final class ClickHandler implements View.OnClickListener {
    public final LibraryListFragment host;

    public ClickHandler(LibraryListFragment host) {
        this.host = host;
    }

    /**
     * Forwards every click on a row to the host fragment's item click, with the clicked view.
     */
    @Override
    public final void onClick(View view) {
        ListView list = (ListView) this.host.requireView();
        this.host.onItemClick(list, view, list.getPositionForView(view), 0);
    }
}
