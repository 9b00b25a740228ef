package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.LibraryFragment;

public final class StateObserver implements Observer {
    public final LibraryFragment host;

    public StateObserver(LibraryFragment host) {
        this.host = host;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryFragment.handleListChanged(this.host, (List) obj);
    }
}
