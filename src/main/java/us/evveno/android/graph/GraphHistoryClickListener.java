/*
 * A click handler that tells its fragment the history changed, passing the current size of its
 * data_source.
 */
package us.evveno.android.graph;

import android.view.View;

public final class GraphHistoryClickListener implements View.OnClickListener {
   public final GraphFragment owner;

   public GraphHistoryClickListener(GraphFragment graphFragment) {
      this.owner = graphFragment;
   }

   @Override
   public final void onClick(View view) {
      this.owner.onHistoryChanged(this.owner.data_source.size());
   }
}
