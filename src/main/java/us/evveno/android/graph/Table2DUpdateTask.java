/*
 * A Runnable that calls Table2DView.showProgressBar on its view, for posting to another thread.
 */
package us.evveno.android.graph;

public final class Table2DUpdateTask implements Runnable {
   public final Table2DView view;

   public Table2DUpdateTask(Table2DView table2DView) {
      this.view = table2DView;
   }

   @Override
   public final void run() {
      Table2DView.showProgressBar(this.view);
   }
}
