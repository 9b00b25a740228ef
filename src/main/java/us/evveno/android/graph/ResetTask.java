/*
 * The clear flag chooses between a full reset, which drops the table data so later tasks see null,
 * and a plain error refresh that keeps the data; either way the view redraws.
 */
package us.evveno.android.graph;

import android.view.View;

/**
 * On the UI thread: shows the error button when the view has an error, and, for a reset, clears
 * the columns.
 */
class ResetTask implements Runnable {
    private final TableView view;
    private final boolean clear;

    /**
     * The one-argument form always resets.
     */
    ResetTask(TableView view) {
        this(view, true);
    }

    ResetTask(TableView view, boolean clear) {
        this.view = view;
        this.clear = clear;
    }

    @Override
    public void run() {
        if (clear) {
            view.tableData = null;
        }
        if (view.errorView != null) {
            view.errorView.setVisibility(view.errorInfo != null ? View.VISIBLE : View.GONE);
        }
        view.invalidate();
    }
}
