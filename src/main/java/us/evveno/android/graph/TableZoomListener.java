/*
 * Each press of a zoom button calls zoomIn or zoomOut on the view once; showing or hiding the
 * buttons changes nothing.
 */
package us.evveno.android.graph;

import android.widget.ZoomButtonsController;

/**
 * The zoom buttons change the table's step.
 */
public class TableZoomListener implements ZoomButtonsController.OnZoomListener {
    private final TableView view;

    public TableZoomListener(TableView view) {
        this.view = view;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
        if (zoomIn) {
            view.zoomIn();
        } else {
            view.zoomOut();
        }
    }
}
