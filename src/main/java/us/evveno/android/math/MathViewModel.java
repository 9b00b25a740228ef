/*
 * Loads and lays out a set of math pages off the main thread and publishes the pages and a load
 * status through LiveData. The owner supplies the repository, options, display metrics and
 * settings dictionary, which the task reads while it runs. Each loadPages call raises a request
 * counter and starts a PageLoadTask through the timeout policy. The task parses and renders each
 * dirty page, asks the repository to advance, and repeats. Pages and status are delivered only
 * while the task's id still matches the latest request, so an older load that ends late cannot
 * overwrite a newer one.
 */
package us.evveno.android.math;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import us.evveno.android.expr.Dictionary;
import us.evveno.android.expr.Expression;
import us.evveno.android.expr.ExpressionFactory;
import us.evveno.android.expr.ExpressionParser;
import us.evveno.android.expr.RenderContext;
import us.evveno.android.expr.Term;
import us.evveno.android.expr.TextFactory;
import us.evveno.android.expr.TextRenderer;
import us.evveno.android.expr.TextTerm;
import us.evveno.android.expr.font.FontCache;
import us.evveno.android.expr.layout.Layout;
import us.evveno.android.task.TimeoutPolicy;
import cb.ErrorInfo;
import us.evveno.android.util.LoadStatus;
import us.evveno.android.util.Network;

public class MathViewModel extends AndroidViewModel {
    private final Guard guard = new Guard();

    /**
     * Runs each load task; the task implements its Callback, whose onTimeout cancels the task's
     * repository session.
     */
    private TimeoutPolicy timeoutPolicy = new TimeoutPolicy(30000, true);
    /**
     * Id of the newest load: raised inside loadPages and compared by each task under the same
     * view-model lock before it publishes anything.
     */
    private int requestId;

    private Repository repository;
    private Options options;
    /**
     * Settings dictionary from setSettings, passed to every ExpressionParser along with the page
     * flags.
     */
    private Dictionary lock;
    private DisplayMetrics displayMetrics;

    private final MutableLiveData<PageSet> pageData = new MutableLiveData<>();
    private final MutableLiveData<LoadStatus> statusData = new MutableLiveData<>();

    public MathViewModel(Application application) {
        super(application);
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }

    public Repository getRepository() {
        return repository;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setSettings(Dictionary lock) {
        this.lock = lock;
    }

    public LiveData<PageSet> getPages() {
        return pageData;
    }

    public LiveData<LoadStatus> getStatus() {
        return statusData;
    }

    /**
     * Does nothing while no repository is set. If starting the task throws a RuntimeException, the
     * error goes into the task's status and is reported at once through finishLoad, which still
     * checks the request id.
     */
    public synchronized void loadPages(PageSet pageSet) {
        if (repository != null) {
            final int requestId = ++this.requestId;
            // A shallow copy: the task owns its own list, but the Page objects are shared with
            // pageSet, so the expressions the task stores on them are visible through the page set
            // it publishes.
            ArrayList<Page> pages = new ArrayList<>(pageSet.getPageList());
            PageLoadTask task = new PageLoadTask(pageSet, pages, requestId);
            try {
                this.timeoutPolicy.execute(task);
            } catch (RuntimeException e) {
                task.status.error = new ErrorInfo(pages.toString(), e);
                task.finishLoad(null);
            }
        }
    }


    /**
     * One load run, holding its request id, its own page list, a repository session opened when it
     * is built, and the status it fills in; renderContext and renderer are built when the
     * background work starts and are used by every loadContent call.
     */
    public final class PageLoadTask extends AsyncTask<Void, Void, Void>
            implements TimeoutPolicy.Callback {
        private final PageSet pageSet;
        private final List<Page> pages;
        private final Repository.Session session;
        private LoadStatus status;
        private final int requestId;
        private RenderContext renderContext;
        private TextRenderer renderer;

        private PageLoadTask(PageSet pageSet, List<Page> pages, int requestId) {
            this.pageSet = pageSet;
            this.pages = pages;
            this.requestId = requestId;
            this.session = repository.openSession();
            this.status = new LoadStatus();
        }

        @Override
        public Void doInBackground(Void... ignored) {
            return loadInBackground();
        }

        /**
         * Sets loading, posts the status, builds render state from the options, and lets the
         * repository prepare the pages. It then loads the dirty pages and publishes progress,
         * repeating while advance returns true and the task is not cancelled. Cancellation before
         * the first publish, or an InterruptedException, returns with no further work. Any other
         * failure is stored in status.error, except for an Exception caught after cancellation,
         * which stores nothing.
         */
        public Void loadInBackground(Void... ignored) {
            if (!isCancelled()) {
                // Read once, so every loadPage pass visits the first size entries of this task's
                // list.
                int size = this.pages.size();
                try {
                    this.status.loading = true;
                    // postValue, because this runs on the background thread; setValue is used only
                    // in the callbacks.
                    statusData.postValue(this.status);

                    renderContext = new RenderContext();
                    renderContext.style = options.style;
                    renderContext.fontCache = new FontCache(options.fontName);
                    renderContext.color = options.color;
                    renderer = new TextRenderer(displayMetrics);
                    renderer.setFormat(options.format);
                    renderer.setLimit(options.limit);
                    repository.prepare(this.pages, this.session);

                    loadPage(size);
                    if (!isCancelled()) {
                        publishProgress();
                        while (repository.advance(this.pages, this.session, 1) && !isCancelled()) {
                            loadPage(size);
                            publishProgress();
                        }
                    } else {
                        return null;
                    }
                } catch (InterruptedException ignored1) {
                    return null;
                } catch (Exception e) {
                    if (!isCancelled()) {
                        // An IOException becomes a connection message, chosen by
                        // Network.hasConnection; every other failure keeps the page list as
                        // context.
                        if (e instanceof IOException) {
                            if (!Network.hasConnection(getApplication(), e)) {
                                status.error = new ErrorInfo("No network connection");
                            } else {
                                status.error = new ErrorInfo("Network error");
                            }
                        } else {
                            status.error = new ErrorInfo(this.pages.toString(), e);
                        }
                    }
                } catch (StackOverflowError e) {
                    status.error = new ErrorInfo(pages.toString(), e);
                } catch (NoSuchMethodError e) {
                    status.error = new ErrorInfo(pages.toString(), e);
                } catch (Throwable e) {
                    status.error = new ErrorInfo(pages.toString(), e);
                }
                // Runs after the loop ends and after any caught failure that did not return: pages
                // still dirty are loaded and progress is published, so pages loaded before an
                // error are still shown.
                try {
                    loadPage(size);
                    publishProgress();
                } catch (Exception e) {
                    status.error = new ErrorInfo(pages.toString(), e);
                }
            }
            return null;
        }

        @Override
        public void onTimeout() {
            // Cancels only the repository session; the task itself is not cancelled here.
            this.session.cancel();
        }

        /**
         * Only dirty pages are loaded, and each flag is cleared after its content loads, so a
         * later pass redoes no work. A page whose loadContent throws stays dirty and is tried
         * again on the next pass.
         */
        public void loadPage(int size) throws IOException, XmlPullParserException {
            for (int i = 0; i < size; i += 1) {
                Page page = this.pages.get(i);
                if (page.isDirty()) {
                    loadContent(page);
                    page.setDirty(false);
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            finishLoad(result);
        }

        /**
         * A cancelled task reports through onCancelled. Otherwise loading is cleared and the
         * status, which may hold an error, is published, but only if this task is still the newest
         * request.
         */
        public void finishLoad(Void aVoid) {
            if (!isCancelled()) {
                synchronized (MathViewModel.this) {
                    if (this.requestId == MathViewModel.this.requestId) {
                        this.status.loading = false;
                        statusData.setValue(this.status);
                    }
                }
            } else {
                onCancelled();
            }
        }


        /**
         * Non-empty content is parsed into an expression, a count and the terms. Null or empty
         * content falls back to the alt text as one text term. With neither content nor alt text,
         * the page is left unchanged.
         */
        public void loadContent(Page page) throws IOException, XmlPullParserException {
            String latex = page.getContent();

            Expression expression = null;
            int count = 0;
            List<Term> terms = null;
            if ((latex != null) && (latex.length() > 0)) {
                ExpressionParser parser = new ExpressionParser(latex, lock, page.getFlags());
                expression = parser.getExpression();
                count = parser.getCount();
                terms = parser.getTerms();
            } else {
                // no content - check for alt text
                ArrayList<Term> children = new ArrayList<>();
                String altText = page.getAltText();
                if (!TextUtils.isEmpty(altText)) {
                    TextTerm altTextTerm = new TextTerm(new TextFactory());
                    altTextTerm.setText(altText);
                    children.add(altTextTerm);
                }
                if (children.size() > 0) {
                    expression = new Expression(new ExpressionFactory());
                    expression.setTerms(children);
                }
            }

            if (expression != null) {
                // A count above 200 uses the static Layout helpers, and 200 or less lets the
                // expression lay out and render itself; for example, 201 goes through
                // Layout.apply. Either way the render context pass runs before the renderer pass.
                if (count > 200) {
                    Layout.apply(expression, renderContext);
                    Layout.apply(expression, renderer);
                } else {
                    expression.layout(renderContext);
                    expression.render(renderer, null);
                }

                // The alt-text expression of null or empty content is stored too, with null terms.
                page.setExpression(expression);
                page.setTerms(terms);
            }
        }

        /**
         * Reached from AsyncTask on cancellation or from finishLoad. For the newest request only,
         * it ends loading and records a Timeout error.
         */
        @Override
        public void onCancelled() {
            synchronized (MathViewModel.this) {
                if (this.requestId == MathViewModel.this.requestId) {
                    this.status.loading = false;
                    this.status.error = new ErrorInfo("Timeout");
                    statusData.setValue(this.status);
                }
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            reportProgress(values);
        }

        /**
         * Publishes the same pageSet object each time, with its pages updated in place, and only
         * for the newest request.
         */
        public void reportProgress(Void... ignored) {
            synchronized (MathViewModel.this) {
                if (this.requestId == MathViewModel.this.requestId) {
                    pageData.setValue(this.pageSet);
                    // Clear the current status once pages are shown
                    if (statusData.getValue() != null) {
                        statusData.setValue(null);
                    }
                }
            }
        }
    }
}
