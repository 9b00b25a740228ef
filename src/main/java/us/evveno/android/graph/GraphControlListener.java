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
     * Triggered when a page has been computed
     * @param page the computed page
     */
    void onEvent(Page3D page);
}
