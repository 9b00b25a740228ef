/*
 * LiveData observer that casts each emitted value to List and passes it, with the held fragment,
 * to LibraryListFragment.handleListChanged.
 */
package app.expr;

import java.util.List;

import androidx.lifecycle.Observer;

import us.evveno.android.lib.LibraryListFragment;

public final class ListObserver2 implements Observer {
    public final LibraryListFragment host;

    public ListObserver2(LibraryListFragment host) {
        this.host = host;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryListFragment.handleListChanged(this.host, (List) obj);
    }
}
