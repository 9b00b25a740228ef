/*
 * A click handler that passes the graph view's current error info to its fragment's onError.
 */
package us.evveno.android.graph;

import android.view.View;

public final class GraphFragmentClickListener implements View.OnClickListener {
   public final GraphFragment owner;

   public GraphFragmentClickListener(GraphFragment graphFragment) {
      this.owner = graphFragment;
   }

   @Override
   public final void onClick(View view) {
      this.owner.onError(this.owner.mGraphView.getErrorInfo());
   }
}
