package us.evveno.android;

import us.evveno.android.graph.GraphState;

/**
 * The table screen's graph selection listener, which its TableView holds.
 */
public class GraphSelectionHandler implements GraphState {
    public GraphSelectionHandler(TableActivity activity) {
    }
}
