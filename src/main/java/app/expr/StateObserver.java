package app.expr;

import androidx.lifecycle.Observer;

import state.LibraryState;
import us.evveno.android.lib.LibraryFragment;

public final class StateObserver implements Observer {
    public final LibraryFragment host;

    public StateObserver(LibraryFragment host) {
        this.host = host;
    }

    @Override
    public final void onChanged(Object obj) {
        LibraryFragment.handleStateChanged(this.host, (LibraryState) obj);
    }
}
