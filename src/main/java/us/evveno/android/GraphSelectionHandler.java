/*
 * A graph selection listener with no behaviour; its constructor takes the table activity but keeps
 * nothing.
 */
package us.evveno.android;

import us.evveno.android.graph.GraphSelectionListener;

/**
 * The table screen's graph selection listener, which its TableView holds.
 */
public class GraphSelectionHandler implements GraphSelectionListener {
    public GraphSelectionHandler(TableActivity activity) {
    }
}
