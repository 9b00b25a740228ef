/*
 * A Runnable that calls Graph3DView.refresh on the view it holds, for posting to another thread.
 */
package us.evveno.android.graph;

public final class Graph3DRefreshTask implements Runnable {
   public final Graph3DView view;

   public Graph3DRefreshTask(Graph3DView graph3DView) {
      this.view = graph3DView;
   }

   @Override
   public final void run() {
      Graph3DView.refresh(this.view);
   }
}
