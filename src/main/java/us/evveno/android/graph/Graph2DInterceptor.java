/*
 * Schedules root, intercept, intersection and point computations for graph pages on one worker
 * thread, and tells the listener when work starts, when page data is replaced, when a task fails
 * and when all work finishes. Callers pass a bound or a newly loaded page, and each request
 * becomes a string key; a key already in pendingKeys is not queued again. The first key added to
 * an empty set triggers onLoadStarted, and the task whose finally block empties the set triggers
 * onLoadFinished. shutdown cancels the shared EvalContext so a running task stops reporting, and
 * it drops queued tasks.
 */
package us.evveno.android.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cb.ErrorInfo;
import util.Log2;
import core.EvalContext;
import paging.Contour;
import paging.Function;
import paging.Function.FunctionKind;
import paging.Limit;
import paging.Page2D;
import paging.Page2DSet;
import us.evveno.android.CommonApplication;
import us.evveno.android.lib.AppServices;
import wb.Cache;

/**
 * Computes intercepts, intersections and points for the items of a LegendModel on a background
 * thread. It reports progress through the optional listener. All scheduling and bookkeeping of
 * pendingKeys is guarded by this object's monitor.
 */
public class Graph2DInterceptor {
    /**
     * Items scanned by the schedule methods to find pages and intersection partners.
     */
    private final LegendModel graph;
    /**
     * One evaluation context shared by every task; cancel() on it is the signal each task checks
     * before computing and before notifying.
     */
    private final EvalContext manager;
    private final ThreadPoolExecutor executor;
    /**
     * Keys of tasks queued or running, guarded by this object's monitor; its changes between empty
     * and non-empty drive onLoadStarted and onLoadFinished.
     */
    private final Set pendingKeys = new HashSet();
    /**
     * Called only from the tasks, so it is used only on the worker thread.
     */
    private final Cache store = new Cache();
    private final GraphLoadListener listener;
    /**
     * Latest failure from any task, written on the worker thread.
     */
    private ErrorInfo lastError;

    Graph2DInterceptor(LegendModel graph, GraphLoadListener listener) {
        this.graph = graph;
        this.listener = listener;
        this.manager = AppServices.createEvalContext();
        // One core thread, one maximum thread and an unbounded queue, so tasks run one at a time
        // in submission order and never run concurrently against the shared context and cache.
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque());
        // Tasks submitted after shutdown are silently dropped
        this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Queues x-axis root work for every active page of X_fY and X_fT items, walking each item's
     * pages as a linked list from startPage; nothing is queued once the executor is shut down.
     */
    void scheduleXRoots(double miny) {
        synchronized (this) {
            if (!executor.isShutdown()) {
                for (LegendModel.LegendItem item : graph.items) {
                    if (item.function.kind != FunctionKind.X_fY && item.function.kind != FunctionKind.X_fT) {
                        continue;
                    }

                    Page2DSet pageset = item.pages;
                    if (pageset != null) {
                        for (Page2D page = pageset.startPage; page != null; page = page.next) {
                            if (page.active) {
                                scheduleXRootTask(item, page, miny);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    void scheduleXRootTask(LegendModel.LegendItem item, Page2D page, double miny) {
        synchronized (this) {
            // Parametric X_fT pages need a base function and exactly two paths, and here the first
            // path's Limit is tested against miny; other kinds ask the whole page through
            // acceptsAll.
            if (item.function.kind == FunctionKind.X_fT) {
                List paths = page.getPaths();
                if (item.function.base != null && paths != null && paths.size() == 2 && !((Limit)paths.get(0)).accepts(miny)) {
                    // The key joins item key, axis tag, bound and page key; for example, item 3
                    // with miny 0.0 gives "3x:0.0:" followed by the page key, so the same page and
                    // bound are queued only once while pending.
                    String key = item.key + "x:" + miny + ":" + page.key;
                    if (!pendingKeys.contains(key)) {
                        // The start callback fires only when no other work is queued or running.
                        if (listener != null && pendingKeys.isEmpty()) {
                            listener.onLoadStarted();
                        }
                        // execute comes before add, but the task's finally block needs this
                        // monitor, so the task cannot remove the key before it is added here.
                        executor.execute(new InterceptTask(key, page, item.function, miny));
                        pendingKeys.add(key);
                    }
                }
            } else if (!page.acceptsAll(miny)) {
                String key = item.key + "x:" + miny + ":" + page.key;
                if (!pendingKeys.contains(key)) {
                    if (listener != null && pendingKeys.isEmpty()) {
                        listener.onLoadStarted();
                    }
                    executor.execute(new InterceptTask(key, page, item.function, miny));
                    pendingKeys.add(key);
                }
            }
        }
    }

    /**
     * Mirrors scheduleXRoots for the y axis, covering Y_fX and X_fT items with minx as the bound.
     */
    void scheduleYRoots(double minx) {
        synchronized (this) {
            if (!executor.isShutdown()) {
                for (LegendModel.LegendItem item : graph.items) {
                    if (item.function.kind != FunctionKind.Y_fX && item.function.kind != FunctionKind.X_fT) {
                        continue;
                    }

                    Page2DSet pageset = item.pages;
                    if(pageset != null) {
                        for (Page2D page = pageset.startPage; page != null; page = page.next) {
                            if (page.active) {
                                scheduleYRootTask(item, page, minx);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    void scheduleYRootTask(LegendModel.LegendItem item, Page2D page, double minx) {
        synchronized (this) {
            if (item.function.kind == FunctionKind.X_fT) {
                List paths = page.getPaths();
                // For parametric pages the second path is tested, and the task receives the base
                // function, so InterceptTask chooses its intercept method from the base's kind.
                if (item.function.base != null && paths != null && paths.size() == 2 && !((Limit)paths.get(1)).accepts(minx)) {
                    // The "y:" tag keeps x and y requests for the same item, bound and page on
                    // separate keys.
                    String key = item.key + "y:" + minx + ":" + page.key;
                    if (!pendingKeys.contains(key)) {
                        if (listener != null && pendingKeys.isEmpty()) {
                            listener.onLoadStarted();
                        }
                        executor.execute(new InterceptTask(key, page, item.function.base, minx));
                        pendingKeys.add(key);
                    }
                }
            } else if (!page.acceptsAll(minx)) {
                String key = item.key + "y:" + minx + ":" + page.key;
                if (!pendingKeys.contains(key)) {
                    if (listener != null && pendingKeys.isEmpty()) {
                        listener.onLoadStarted();
                    }
                    executor.execute(new InterceptTask(key, page, item.function, minx));
                    pendingKeys.add(key);
                }
            }
        }
    }

    /**
     * Only Y_fX and X_fY items take part; each is paired with every other item of the same kind
     * that has a page with the same key.
     */
    void scheduleIntersections(LegendModel.LegendItem item, Page2D page) {
        synchronized (this) {
            if (item.function.kind != FunctionKind.Y_fX && item.function.kind != FunctionKind.X_fY) {
                return;
            }

            if (!executor.isShutdown()) {
                for (LegendModel.LegendItem olditem : graph.items) {
                    if (item != olditem && item.function.kind == olditem.function.kind) {
                        Page2DSet pageset = olditem.pages;
                        if (pageset != null) {
                            Page2D otherPage = pageset.pageFor(page.key);
                            if (otherPage != null && page.active && otherPage.active) {
                                Contour intersection = page.getIntersection(olditem.key);
                                Contour otherIntersection = otherPage.getIntersection(item.key);
                                // A pair is recomputed when this page holds no contour for the
                                // partner, or when the two pages hold different objects;
                                // IntersectionTask stores one shared Contour in both, which makes
                                // this reference check pass.
                                if (intersection == null || intersection != otherIntersection) {
                                    // min and max order the item keys so both pairings share one
                                    // key; for example, items 5 and 2 both give "2:5:" followed by
                                    // the page key.
                                    String key = Math.min(item.key, olditem.key) + ":" + Math.max(item.key, olditem.key) + ":" + page.key;
                                    if (pendingKeys.contains(key)) {
                                        continue;
                                    }

                                    if (listener != null && pendingKeys.isEmpty()) {
                                        listener.onLoadStarted();
                                    }
                                    // Here the key is added before execute, and either order works
                                    // because the worker's removal waits for this monitor.
                                    pendingKeys.add(key);
                                    executor.execute(new IntersectionTask(key, page, otherPage, item, olditem));
                                }
                            }
                        }
                    }
                }

                // In point mode the item's own roots are stored as an intersection under its own
                // key, so a null entry means they have not been computed yet.
                if (item.function.pointMode && page.active && page.getIntersection(item.key) == null) {
                    // This key is just the item key and the page key; for example, item 5 gives
                    // "5:" followed by the page key.
                    String key = item.key + ":" + page.key;
                    if (!pendingKeys.contains(key)) {
                        if (listener != null && pendingKeys.isEmpty()) {
                            listener.onLoadStarted();
                        }
                        pendingKeys.add(key);
                        executor.execute(new PointTask(key, page, item));
                    }
                }
                return;
            }
        }
    }
    /**
     * Cancels the context first so a running task sees isCancelled and skips its notifications;
     * shutdownNow then interrupts the worker and removes queued tasks without running them.
     */
    public void shutdown() {
        synchronized (this) {
            manager.cancel();
            executor.shutdownNow();
        }
    }

    /**
     * Computes where two same-kind items cross on pages that share a key, and stores the result in
     * both pages.
     */
    public class IntersectionTask implements Runnable {
        private final String key;
        private final Page2D first;
        private final Page2D second;
        private final LegendModel.LegendItem firstFunction;
        private final LegendModel.LegendItem secondFunction;

        IntersectionTask(String key, Page2D first, Page2D second, LegendModel.LegendItem function1, LegendModel.LegendItem function2) {
            this.key = key;
            this.first = first;
            this.second = second;
            firstFunction = function1;
            secondFunction = function2;
        }

        void computeIntersection() {
            if (!manager.isCancelled()) {
                // The same Contour object goes into both pages under each other's key, which is
                // the identity that scheduleIntersections compares.
                Contour intersection = store.loadIntersection(first, second, firstFunction.function, secondFunction.function, manager);
                first.putIntersection(secondFunction.key, intersection);
                second.putIntersection(firstFunction.key, intersection);
            }
            // Cancellation is checked again because it can happen during the computation, and a
            // cancelled task stays silent.
            if (!manager.isCancelled() && listener != null) {
                listener.onGraphReplaced(first, second);
            }
        }

        @Override
        public void run() {
            try {
                computeIntersection();
            } catch (Exception e) {
                if (!manager.isCancelled()) {
                    CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                    lastError = new ErrorInfo("[" + firstFunction.function.label + "," + secondFunction.function.label + "]", e);
                    if(listener != null) {
                        listener.onLoadFailed(lastError);
                    }
                }
            } catch (StackOverflowError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                lastError = new ErrorInfo("[" + firstFunction.function.label + "," + secondFunction.function.label + "]", e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } catch (NoSuchMethodError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                lastError = new ErrorInfo("[" + firstFunction.function.label + "," + secondFunction.function.label + "]", e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } finally {
                // Runs on success and on failure, so the key is always released; onLoadFinished
                // fires once the last pending key is gone, unless the context was cancelled.
                synchronized (Graph2DInterceptor.this) {
                    pendingKeys.remove(key);
                    if (listener != null && pendingKeys.isEmpty() && !manager.isCancelled()) {
                        listener.onLoadFinished();
                    }
                }
            }
            // Logged after the finally block, so the line also appears when the task failed.
            Log2.d("Graph2DInterceptor", "Loaded intersections for: " + key);
        }
    }

    /**
     * Computes the roots of one point-mode item on a page and stores them as that page's
     * intersection under the item's own key.
     */
    public class PointTask implements Runnable {
        private final String key;
        private final Page2D root;
        private final LegendModel.LegendItem function;

        PointTask(String key, Page2D root, LegendModel.LegendItem function) {
            this.key = key;
            this.root = root;
            this.function = function;
        }

        void computeRoot() {
            if (!manager.isCancelled()) {
                Contour root = store.loadRoot(this.root, function.function, manager);
                this.root.putIntersection(function.key, root);
            }
            // The local contour is out of scope here, so both arguments are the Page2D field.
            if (!manager.isCancelled() && listener != null) {
                listener.onGraphReplaced(root, root);
            }
        }

        @Override
        public void run() {
            try {
                computeRoot();
            } catch (Exception e) {
                if (!manager.isCancelled()) {
                    CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                    lastError = new ErrorInfo("[" + function.function.label + "]", e);
                    if(listener != null) {
                        listener.onLoadFailed(lastError);
                    }
                }
            } catch (StackOverflowError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                lastError = new ErrorInfo("[" + function.function.label + "]", e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } catch (NoSuchMethodError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntersections", e);
                lastError = new ErrorInfo("[" + function.function.label + "]", e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } finally {
                synchronized (Graph2DInterceptor.this) {
                    pendingKeys.remove(key);
                    if (listener != null && pendingKeys.isEmpty() && !manager.isCancelled()) {
                        listener.onLoadFinished();
                    }
                }
            }
            Log2.d("Graph2DInterceptor", "Loaded intersections for: " + key);
        }
    }

    /**
     * Computes one axis intercept of a page at bound x through the Cache; the Cache call's return
     * value is not used here.
     */
    public class InterceptTask implements Runnable {
        private final String key;
        private final Page2D root;
        private final Function function;
        private final double x;

        InterceptTask(String key, Page2D root, Function function, double x) {
            this.key = key;
            this.root = root;
            this.function = function;
            this.x = x;
        }

        void computeIntercept() {
            if (!manager.isCancelled()) {
                FunctionKind kind = function.kind;
                // X_fT and Y_fT use the parametric variant, and every other kind uses
                // loadIntercept.
                if (kind != FunctionKind.X_fT && kind != FunctionKind.Y_fT) {
                    store.loadIntercept(root, x, function, manager);
                } else {
                    store.loadParametricIntercept(root, x, function, manager);
                }
            }
            if (!manager.isCancelled() && listener != null) {
                // Only one page changed, so the second argument is null.
                listener.onGraphReplaced(root, null);
            }
        }

        @Override
        public void run() {
            try {
                computeIntercept();
            } catch (Exception e) {
                if (!manager.isCancelled()) {
                    CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntercepts", e);
                    lastError = new ErrorInfo("Intercept failed: " + function.label, e);
                    if(listener != null) {
                        listener.onLoadFailed(lastError);
                    }
                }
            } catch (StackOverflowError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntercepts", e);
                lastError = new ErrorInfo("Intercept failed: " + function.label, e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } catch (NoSuchMethodError e) {
                CommonApplication.getLogger().logError("Graph2DInterceptor", "printIntercepts", e);
                lastError = new ErrorInfo("Intercept failed: " + function.label, e);
                if(listener != null) {
                    listener.onLoadFailed(lastError);
                }
            } finally {
                synchronized (Graph2DInterceptor.this) {
                    pendingKeys.remove(key);
                    if (listener != null && pendingKeys.isEmpty() && !manager.isCancelled()) {
                        listener.onLoadFinished();
                    }
                }
            }
            Log2.d("Graph2DInterceptor", "Loaded intercepts for: " + key);
        }
    }
}
