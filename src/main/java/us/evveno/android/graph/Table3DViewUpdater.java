/*
 * Wraps a Table3DView in a Runnable whose run calls the static Table3DView.showProgressBar on it.
 */
package us.evveno.android.graph;

public final class Table3DViewUpdater implements Runnable {
    public final Table3DView table;

    public Table3DViewUpdater(Table3DView table) {
        this.table = table;
    }

    @Override
    public final void run() {
        Table3DView.showProgressBar(table);
    }
}
