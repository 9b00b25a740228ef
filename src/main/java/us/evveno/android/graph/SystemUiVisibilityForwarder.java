/*
 * Reports every system UI visibility change to the host GraphFragment as a regained window focus,
 * whatever flags were passed.
 */
package us.evveno.android.graph;

import android.view.View;

public final class SystemUiVisibilityForwarder
implements View.OnSystemUiVisibilityChangeListener {
    public final GraphFragment host;

    public SystemUiVisibilityForwarder(final GraphFragment host) {
        super();
        this.host = host;
    }

    @Override
    public final void onSystemUiVisibilityChange(final int visibility) {
        this.host.onWindowFocusChanged(true);
    }
}
