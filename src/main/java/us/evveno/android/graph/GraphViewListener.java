package us.evveno.android.graph;

import common.Descriptor;

/**
 * Listener for user's actions
 */
public interface GraphViewListener {
    /**
     * On range change
     * @param min minimum value of range
     * @param max maximum value of range
     */
    void onRangeChanged(float min, float max);

    /**
     * On selected item
     * @param position position of selected item
     */
    void onSelectionChanged(int position);

    /**
     * On enable or disable trace
     * @param position position of trace
     * @param trace key of the traced cell, or null
     */
    void onTraceChanged(int position, String trace);

    /**
     * On item change
     * @param item updated item
     */
    void onItemChanged(GraphItem item);

    /**
     * Triggers when the grid is shown or hidden
     * @param showGrid whether the grid is shown
     */
    void onShowGridChanged(boolean showGrid);

    void onError(Descriptor errorInfo);
}
