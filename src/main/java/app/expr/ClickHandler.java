package app.expr;

import android.view.View;

import us.evveno.android.lib.LibraryFragment;

public final class ClickHandler implements View.OnClickListener {
    public final LibraryFragment host;

    public ClickHandler(LibraryFragment host) {
        this.host = host;
    }

    /**
     * Forwards every click to the host fragment along with the clicked view.
     */
    @Override
    public final void onClick(View view) {
        LibraryFragment.handleClick(this.host, view);
    }
}
