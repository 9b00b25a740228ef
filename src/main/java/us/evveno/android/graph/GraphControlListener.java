package us.evveno.android.graph;

import paging.Page3D;

/**
 * Listener for user's actions
 */
public interface GraphControlListener {

    /**
     * Triggered on start
     */
    void onStart();

    /**
     * Triggered on stop
     */
    void onStop();

    /**
     * Triggered on event
     * @param eye eye position
     */
    void onEvent(Page3D eye);
}
