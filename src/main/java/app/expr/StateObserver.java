/*
 * LiveData observer that passes each emitted value, cast to List, with the held fragment to
 * LibraryListFragment.handleListChanged.
 */
package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.LibraryListFragment;

public final class StateObserver implements Observer {
    public final LibraryListFragment host;

    public StateObserver(LibraryListFragment host) {
        this.host = host;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryListFragment.handleListChanged(this.host, (List) obj);
    }
}
