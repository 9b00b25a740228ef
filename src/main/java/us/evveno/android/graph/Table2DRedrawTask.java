/*
 * A Runnable that calls Table2DView.hideProgressViews on its view, for posting to another thread.
 */
package us.evveno.android.graph;

public final class Table2DRedrawTask implements Runnable {
   public final Table2DView view;

   public Table2DRedrawTask(Table2DView table2DView) {
      this.view = table2DView;
   }

   @Override
   public final void run() {
      Table2DView.hideProgressViews(this.view);
   }
}
