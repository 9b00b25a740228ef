package app.handlers;

import android.view.View;

import us.evveno.android.GraphActivity;

/**
 * Forwards each click to GraphActivity.onAddClicked with the activity captured at construction.
 */
public final class GraphClickListener implements View.OnClickListener {
    public final GraphActivity activity;

    public GraphClickListener(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GraphActivity.onAddClicked(activity, view);
    }
}
