/*
 * Reads the view's table data when it runs rather than when it was posted, so data cleared by a
 * reset hides the bar, and so does a loading count of zero.
 */
package us.evveno.android.graph;

import android.view.View;

/**
 * On the UI thread: the progress bar shows while loaders of the view's data are busy.
 */
class ProgressTask implements Runnable {
    private final TableView view;

    ProgressTask(TableView view) {
        this.view = view;
    }

    @Override
    public void run() {
        TableData data = view.tableData;
        view.progressBar.setVisibility(data != null && data.loading > 0 ? View.VISIBLE : View.GONE);
    }
}
