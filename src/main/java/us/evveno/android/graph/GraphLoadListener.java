/*
 * Callbacks that report page loading: points or specials arriving, a failure, a batch starting or
 * finishing, and a graph being replaced.
 */
package us.evveno.android.graph;

import cb.ErrorInfo;
import paging.Page2D;

public interface GraphLoadListener {
    void onPointsLoaded(Page2D results);
    void onSpecialsLoaded(Page2D results);
    void onLoadFailed(ErrorInfo info);
    void onLoadStarted();
    void onLoadFinished();
    void onGraphReplaced(Page2D oldResults, Page2D results);
}
