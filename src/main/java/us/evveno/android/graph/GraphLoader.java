/*
 * Loads graph pages in the background. loadRange asks the data source for the pages that cover a
 * range. It then queues, on a single worker thread, each page that still lacks points, or lacks
 * specials when specials are enabled. Each task builds points and then specials through the shared
 * builder and evaluation context, marks the page loaded or active, and notifies the listener. The
 * pending queue, guarded by the loader's monitor, tracks queued pages by key. It stops a page from
 * being queued twice and makes the start and finish callbacks fire as the queue leaves and returns
 * to empty. shutdown cancels the context and stops the worker.
 */
package us.evveno.android.graph;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wb.Cache;
import core.EvalContext;
import cb.ErrorInfo;
import util.Log2;
import paging.Function;
import paging.GraphOptions;
import paging.Page2D;
import paging.Page2DSet;
import paging.PointSource;
import requests.RequestQueue;
import us.evveno.android.CommonApplication;
import us.evveno.android.lib.AppServices;

public class GraphLoader {

    /**
     * Job for one page, run on the loader's only worker thread, so successive pages are built one
     * at a time in the order they were queued.
     */
    public class LoadTask implements Runnable {
        private final Page2D request;

        LoadTask(Page2D request) {
            this.request = request;
        }

        void loadPoints() {
            // Cancellation is checked both before and after building, so a shutdown during a build
            // leaves the page unmarked and sends no callback.
            if (!plotter.isCancelled()) {
                builder.buildPoints(request, options, settings, plotter);
            }
            if (!plotter.isCancelled()) {
                request.loaded = true;
                if (listener != null) {
                    listener.onPointsLoaded(request);
                }
            }
        }

        void loadSpecials() {
            if (!plotter.isCancelled()) {
                builder.buildSpecials(request, options, settings, plotter);
            }
            if (!plotter.isCancelled()) {
                request.active = true;
                if (listener != null) {
                    listener.onSpecialsLoaded(request);
                }
            }
        }

        @Override public void run() {
            try {
                // A page queued only for missing specials skips the points step.
                if (!request.loaded) {
                    loadPoints();
                }
                if (!request.active && options.specialsEnabled) {
                    loadSpecials();
                }
            } catch (Exception e) {
                if (!plotter.isCancelled()) {
                    CommonApplication.getLogger().logError(TAG, "printPoints/printSpecials", e);
                    error = new ErrorInfo(settings.name, e);
                    if (listener != null) {
                        listener.onLoadFailed(error);
                    }
                }
            } catch (StackOverflowError | NoSuchMethodError e) {
                CommonApplication.getLogger().logError(TAG, "printPoints/printSpecials", e);
                error = new ErrorInfo(settings.name, e);
                if (listener != null) {
                    listener.onLoadFailed(error);
                }
            } finally {
                // The key is removed under the same monitor that loadRange holds while queueing,
                // so the size check sees a consistent queue; onLoadFinished fires only after the
                // last pending page.
                synchronized (GraphLoader.this) {
                    pending.remove(request.key);
                    if (listener != null && pending.size() == 0 && !plotter.isCancelled()) {
                        listener.onLoadFinished();
                    }
                }
            }
            Log2.d(TAG, "Loaded points for: " + request.key);
        }
    }

    private static final String TAG = "Graph2DLoader";
    private final Function settings;
    private final GraphOptions options;
    private final PointSource dataSource;
    private final EvalContext plotter;
    private final RequestQueue pending = new RequestQueue();
    private final ThreadPoolExecutor executor;
    private final Cache builder = new Cache();
    private final GraphLoadListener listener;
    private ErrorInfo error;

    GraphLoader(PointSource dataSource, Function settings, GraphOptions options, GraphLoadListener listener) {
        this.dataSource = dataSource;
        this.settings = settings;
        this.options = options;
        this.listener = listener;

        plotter = AppServices.newEvalContext();
        // One thread with an unbounded deque runs tasks strictly one at a time in submission
        // order; with the discard policy, tasks submitted after shutdown are dropped quietly
        // instead of throwing.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    private void requestLoad(Page2D page) {
        // Only pages with work left and no pending entry are queued; for example, a loaded page
        // with specials disabled is skipped. onLoadStarted fires when the first page enters an
        // empty queue.
        if ((!page.loaded || (!page.active && options.specialsEnabled)) && pending.get(page.key) == null) {
            if (listener != null && pending.size() == 0) {
                listener.onLoadStarted();
            }
            pending.put(page.key, page);
            executor.execute(new LoadTask(page));
        }
    }

    public EvalContext getPlotter() {
        return plotter;
    }

    public PointSource getDataSource() {
        return dataSource;
    }

    /**
     * Returns the page set right away; the pages fill in asynchronously and progress arrives
     * through the listener.
     */
    public Page2DSet loadRange(long start, long end) {
        synchronized (this) {
            Page2DSet pages = dataSource.getPages(start, end);
            for (Page2D page : pages) {
                requestLoad(page);
            }
            return pages;
        }
    }

    public GraphLoadListener getListener() {
        return listener;
    }

    public Function getSettings() {
        return settings;
    }

    /**
     * Cancelling first lets a running task skip its remaining steps and callbacks; shutdownNow
     * then interrupts the worker and drops queued tasks.
     */
    public void shutdown() {
        plotter.cancel();
        executor.shutdownNow();
    }
}
