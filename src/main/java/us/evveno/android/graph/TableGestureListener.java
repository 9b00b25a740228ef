/*
 * Stores the index of the column under the tap as the view's selection and redraws; the view's
 * getColumnAt decides what counts as a hit.
 */
package us.evveno.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap on a header selects its item.
 */
public class TableGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final TableView view;

    public TableGestureListener(TableView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int index = view.getColumnAt((int) e.getX(), (int) e.getY());
        // A negative index means no column is under the tap, so the event is left unconsumed.
        if (index < 0) {
            return false;
        }
        view.selectedPosition = index;
        view.invalidate();
        return true;
    }
}
