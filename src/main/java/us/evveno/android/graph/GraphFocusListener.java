/*
 * Forwards each focus change on a view to the fragment's onWindowFocusChanged, passing only the
 * new focus state, not which view changed.
 */
package us.evveno.android.graph;

import android.view.View;

public final class GraphFocusListener implements View.OnFocusChangeListener {
    public final GraphFragment fragment;

    public GraphFocusListener(GraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.fragment.onWindowFocusChanged(hasFocus);
    }
}
