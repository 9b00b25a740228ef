/*
 * Rebuilds the data's loaders and starts a row load. Under the data's lock it collects the
 * expression texts (the given ones, or the names of the current loaders), shuts the old loaders
 * down, and creates one per text at the view's step, all sharing a fresh Cache and a page size of
 * 32. Outside the lock it clears the view's error, posts a ResetTask to the UI thread and calls
 * RefreshTask.loadRows with the request id.
 */
package us.evveno.android.graph;

import java.util.ArrayList;
import java.util.Collection;

import paging.GraphConstants;
import paging.GraphOptions;
import paging.PointSource;
import us.evveno.android.lib.AppServices;
import wb.Cache;

/**
 * Makes one GraphLoader per expression at the view's step (the old ones stop) and loads the
 * visible rows. Without a list of expressions, those of the data's loaders are loaded again, as
 * after a zoom.
 */
class DataLoadTask implements Runnable {
    private static final int PAGE_SIZE = 32;
    private final TableView view;
    private final TableData data;
    private final ArrayList expressions;
    private final int requestId;

    DataLoadTask(TableView view, TableData data, ArrayList expressions, int requestId) {
        this.view = view;
        this.data = data;
        this.expressions = expressions;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        if (data == null) {
            return;
        }
        String step = view.getStep().toPlainString();
        Cache cache = new Cache();
        // Locking data keeps other code synchronized on it from seeing the loader list half
        // rebuilt.
        synchronized (data) {
            Collection texts = expressions;
            // The names have to be read here, before the loaders are shut down and cleared below.
            if (texts == null) {
                texts = new ArrayList();
                for (GraphLoader loader : data.loaders) {
                    texts.add(loader.getSettings().name);
                }
            }
            for (GraphLoader loader : data.loaders) {
                loader.shutdown();
            }
            data.loaders.clear();
            data.loading = 0;
            for (Object text : texts) {
                GraphOptions options = new GraphOptions(null, null, step, GraphConstants.TextEncoding.NONE);
                data.loaders.add(new GraphLoader(new PointSource(PAGE_SIZE),
                        cache.createFunction((String) text, AppServices.getEvalContext(), null), options,
                        new LoadListener(view, data)));
            }
        }
        view.errorInfo = null;
        view.post(new ResetTask(view, false));
        RefreshTask.loadRows(view, data, requestId);
    }
}
