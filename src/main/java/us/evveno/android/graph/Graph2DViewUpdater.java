/*
 * Wraps a Graph2DView in a Runnable whose run passes that stored view to the static
 * Graph2DView.update method.
 */
package us.evveno.android.graph;

public final class Graph2DViewUpdater implements Runnable {
    public final Graph2DView graphView;

    public Graph2DViewUpdater(Graph2DView graphView) {
        this.graphView = graphView;
    }

    @Override
    public final void run() {
        Graph2DView.update(graphView);
    }
}
