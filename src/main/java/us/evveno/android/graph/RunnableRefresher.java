/*
 * A Runnable that calls the static Graph2DView.Redrawer.redraw on the redrawer it was built with.
 */
package us.evveno.android.graph;

public final class RunnableRefresher implements Runnable {
    public final Graph2DView.Redrawer graph;

    public RunnableRefresher(Graph2DView.Redrawer graph) {
        this.graph = graph;
    }

    @Override
    public final void run() {
        Graph2DView.Redrawer.redraw(graph);
    }
}
