package app.expr;

import java.util.List;

import androidx.lifecycle.Observer;

import us.evveno.android.lib.LibraryFragment;

public final class ListObserver2 implements Observer {
    public final LibraryFragment host;

    public ListObserver2(LibraryFragment host) {
        this.host = host;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryFragment.handleListChanged(this.host, (List) obj);
    }
}
