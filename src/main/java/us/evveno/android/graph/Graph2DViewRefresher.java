/*
 * Wraps a Graph2DView in a Runnable whose run passes that stored view to the static
 * Graph2DView.refresh method.
 */
package us.evveno.android.graph;

public final class Graph2DViewRefresher implements Runnable {
    public final Graph2DView graphView;

    public Graph2DViewRefresher(Graph2DView graphView) {
        this.graphView = graphView;
    }

    @Override
    public final void run() {
        Graph2DView.refresh(graphView);
    }
}
