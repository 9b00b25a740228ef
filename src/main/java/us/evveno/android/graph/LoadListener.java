/*
 * Each callback updates the view or its TableData and then triggers a refresh or a progress
 * update. Loaded points and failures are passed on; special points and replaced graphs are
 * ignored.
 */
package us.evveno.android.graph;

import cb.ErrorInfo;
import paging.Page2D;

/**
 * Follows one GraphLoader of a TableView: loaded pages refresh the rows, a failure becomes the
 * view's error, start and finish drive the progress bar.
 */
class LoadListener implements GraphLoadListener {
    private final TableView view;
    private final TableData data;

    LoadListener(TableView view, TableData data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public void onPointsLoaded(Page2D results) {
        view.refreshGraph();
    }

    @Override
    public void onSpecialsLoaded(Page2D results) {
    }

    @Override
    public void onLoadFailed(ErrorInfo info) {
        view.errorInfo = info;
        // The reset is posted rather than run here, so it runs on the view's UI thread after the
        // error has been stored.
        view.post(new ResetTask(view, false));
    }

    @Override
    public void onLoadStarted() {
        // loading counts loads in flight, so every start must be matched by a finish for it to
        // return to zero.
        data.loading++;
        view.updateProgressBar();
    }

    @Override
    public void onLoadFinished() {
        data.loading--;
        view.updateProgressBar();
    }

    @Override
    public void onGraphReplaced(Page2D oldResults, Page2D results) {
    }
}
