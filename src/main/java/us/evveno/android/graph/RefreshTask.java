/*
 * Rebuilds the view's row list from every loader's pages over the visible range and posts a
 * redraw. The request id is checked both before and after loading, so work for a request that a
 * newer one has replaced is dropped and never stored over newer rows.
 */
package us.evveno.android.graph;

/**
 * Loads the rows now visible (scroll, or pages that came in) and redraws.
 */
class RefreshTask implements Runnable {
    private final TableView view;
    private final int requestId;

    RefreshTask(TableView view, int requestId) {
        this.view = view;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        loadRows(view, view.tableData, requestId);
    }

    static void loadRows(TableView view, TableData data, int requestId) {
        if (data == null || requestId != view.requestId) {
            return;
        }
        long[] range = view.getVisibleRange(8);
        Row[] rows;
        // Holding the data's lock keeps the loader list from changing between sizing the array and
        // filling it.
        synchronized (data) {
            rows = new Row[data.loaders.size()];
            for (int i = 0; i < rows.length; i++) {
                GraphLoader loader = data.loaders.get(i);
                rows[i] = new Row(i, loader.getSettings().name, loader.loadRange(range[0], range[1]));
            }
        }
        if (requestId == view.requestId) {
            view.rowHeaders = view.buildRowList(rows);
            view.postInvalidate();
        }
    }
}
