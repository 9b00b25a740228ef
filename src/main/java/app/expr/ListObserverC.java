/*
 * Forwards each emitted list to LibraryListFragment.handleListChanged for the stored fragment; a
 * value that is not a List throws ClassCastException.
 */
package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.LibraryListFragment;

public final class ListObserverC implements Observer
{
    public final LibraryListFragment owner;

    @Override
    public final void onChanged(Object o) {
        LibraryListFragment.handleListChanged(this.owner, (List) o);
    }

    public ListObserverC(LibraryListFragment owner) {
        this.owner = owner;
    }
}
