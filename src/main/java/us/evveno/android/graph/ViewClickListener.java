/*
 * Click listener that, whichever view was tapped, fires the click handler of the view it was built
 * with, via TableCellEditor.performClick.
 */
package us.evveno.android.graph;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final View view;

    public ViewClickListener(View view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        TableCellEditor.performClick(view, v);
    }
}
