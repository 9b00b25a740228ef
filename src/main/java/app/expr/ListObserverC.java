package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.LibraryFragment;

/**
 * Forwards each emitted value to the fragment's onListChanged, cast to a raw List.
 */
public final class ListObserverC implements Observer
{
    public final LibraryFragment owner;

    @Override
    public final void onChanged(Object o) {
        LibraryFragment.handleListChanged(this.owner, (List) o);
    }

    public ListObserverC(LibraryFragment owner) {
        this.owner = owner;
    }
}
