/*
 * Routes a click to LegendItemView.onCheckClicked, passing the legend item given at construction
 * and the clicked view.
 */
package us.evveno.android.graph;

import android.view.View;

public final class LegendItemClickListener implements View.OnClickListener {
    public final LegendItemView item;

    public LegendItemClickListener(LegendItemView item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        LegendItemView.onCheckClicked(item, view);
    }
}
