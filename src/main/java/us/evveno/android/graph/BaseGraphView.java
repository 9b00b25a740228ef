/*
 * Renders a graph through the subclass's drawContent, either straight onto the view's canvas or,
 * once startRenderThread has run, on one background thread into an offscreen bitmap. In threaded
 * mode requestRedraw queues a DrawTask, which paints into staleBitmap or a fresh bitmap of the
 * view's size, swaps it into drawBitmap under bitmapLock and posts an invalidate; onDraw then
 * copies drawBitmap to the screen. drawLock serialises the background draw, the fallback draw in
 * onDraw and the recycling in onDetachedFromWindow. startRenderThread must run before any threaded
 * path, since it creates the locks and the executor.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import common.BitmapUtil;
import common.Descriptor;
import cb.Preferences;
import formula.Dictionary;

/**
 * Base graph view
 */
public abstract class BaseGraphView extends View {
    protected Dictionary dictionary;
    
    protected GraphViewListener graphViewListener;

    protected View errorView;
    protected Descriptor errorInfo;

    protected ProgressBar progressBar;

    protected int maxPointsSize;
    protected int maxHistorySize;
    protected int bottomLineHeight;
    /**
     * getClientHeight subtracts this from the view height, e.g. 800 px high with bottomLine 40
     * gives 760.
     */
    protected int bottomLine;

    /**
     * Set by startRenderThread; DrawTask clears it when no bitmap can be allocated, so later
     * requests draw directly through invalidate.
     */
    protected boolean threaded;
    /**
     * True from a requestRedraw until the queued DrawTask starts running.
     */
    protected boolean drawPending;
    protected ReentrantLock bitmapLock;
    protected ReentrantLock drawLock;
    /**
     * The previously shown frame, handed back by each swap so the next background draw can reuse
     * it when the size still matches.
     */
    protected Bitmap staleBitmap;
    /**
     * The last finished frame that onDraw copies; read and replaced only while holding bitmapLock.
     */
    protected Bitmap drawBitmap;
    protected ThreadPoolExecutor drawExecutor;

    public BaseGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static entry that lets DrawTask reach the private drawOnBitmap.
     */
    static void drawTo(BaseGraphView graph, Bitmap bitmap) {
        graph.drawOnBitmap(bitmap);
    }

    /**
     * Wraps the bitmap in a Canvas so drawContent paints offscreen instead of on screen.
     */
    private void drawOnBitmap(Bitmap drawBitmap) {
        Canvas graphics = new Canvas(drawBitmap);
        drawContent(graphics);
    }

    /**
     * Returns false when no frame has been published yet or it was recycled, which sends onDraw to
     * its fallback.
     */
    private boolean drawCachedBitmap(Canvas canvas) {
        boolean drawn = false;
        bitmapLock.lock();
        try {
            if (drawBitmap != null && !drawBitmap.isRecycled()) {
                canvas.drawBitmap(drawBitmap, 0, 0, null);
                drawn = true;
            }
        } finally {
            bitmapLock.unlock();
        }
        return drawn;
    }

    /**
     * Draws content on the canvas
     *
     * @param canvas graphics
     */
    abstract void drawContent(Canvas canvas);

    /**
     * Initializes background rendering thread
     */
    protected void startRenderThread() {
        this.threaded = true;
        this.bitmapLock = new ReentrantLock();
        this.drawLock = new ReentrantLock();
        // With a core size of 0 and a 10 second keep-alive, the single thread ends when idle; the
        // queue holds one waiting task.
        this.drawExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(1));
        // When one draw runs and one waits, further requests are dropped silently; the waiting
        // task reads the view's state when it runs, so it still covers them.
        drawExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the background draw makes bitmaps, and it exists only after startRenderThread.
        if (drawLock == null) {
            return;
        }
        // Frees both bitmaps. drawLock waits for a draw still running, so it never draws into or
        // publishes a bitmap recycled here.
        drawLock.lock();
        try {
            if (drawBitmap != null) {
                drawBitmap.recycle();
                drawBitmap = null;
            }
            if (staleBitmap != null) {
                staleBitmap.recycle();
                staleBitmap = null;
            }
        } finally {
            drawLock.unlock();
        }
    }

    /**
     * Draws content on canvas. Requests redraw with the bitmap update if drawing is threaded.
     *
     * @param canvas graphics
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (threaded) {
            // Tried first without drawLock so the UI thread is not held up by a background draw in
            // progress.
            if (!drawCachedBitmap(canvas)) {
                Log.w("GraphView", "onDraw: no bitmap");
                // Waits for any running background draw, then checks again because that draw may
                // have just published a frame.
                drawLock.lock();
                try {
                    if (!drawCachedBitmap(canvas)) {
                        onBeforeDraw();
                        drawContent(canvas);
                        // Request draw again if there is no other thread running
                        if (drawExecutor.getActiveCount() == 0) {
                            requestRedraw();
                        }
                    }
                } finally {
                    drawLock.unlock();
                }
            }
        } else {
            onBeforeDraw();
            drawContent(canvas);
        }
    }

    /**
     * Triggered before the draw of the view
     */
    protected void onBeforeDraw() {
    }

    /**
     * Triggered when data is changed in view model
     */
    public abstract void onDataChanged();

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A new size makes the cached bitmap the wrong size; the queued DrawTask allocates one
        // that fits.
        requestRedraw();
    }

    public int getBottomLine() {
        return bottomLine;
    }

    public int getBottomLineHeight() {
        return this.bottomLineHeight;
    }

    public int getClientHeight() {
        return getHeight() - bottomLine;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Descriptor getErrorInfo() {
        return errorInfo;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public GraphViewListener getGraphViewListener() {
        return graphViewListener;
    }

    public void setGraphViewListener(GraphViewListener graphViewListener) {
        this.graphViewListener = graphViewListener;
    }

    public int getMaxHistorySize() {
        return maxHistorySize;
    }

    public void setMaxHistorySize(int maxHistorySize) {
        this.maxHistorySize = maxHistorySize;
    }

    public int getMaxPointsSize() {
        return maxPointsSize;
    }

    public void setMaxPointsSize(int maxPointsSize) {
        this.maxPointsSize = maxPointsSize;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Gets regular text paint
     *
     * @return paint
     */
    public abstract Paint getTextPaint();

    protected void invalidateLater() {
        // Posted to the message queue, so the redraw request runs later on the UI thread.
        post(new InvalidateTask());
    }

    protected void postInvalidateDelayed() {
        // Runs requestRedraw on the next animation frame.
        ViewCompat.postOnAnimation(this, new InvalidateTask());
    }

    protected void requestRedraw() {
        if (threaded) {
            drawPending = true;
            // onBeforeDraw runs here on the calling thread, before the task is queued, not inside
            // the background draw.
            onBeforeDraw();
            drawExecutor.execute(new DrawTask());
        } else {
            invalidate();
        }
    }

    public void applyPreferences(Preferences preferences) {
        setKeepScreenOn(preferences.getBoolean("keepScreenOn", false));
    }

    public abstract void loadPreferences(SharedPreferences preferences);

    /** The graphs read the theme's graph style here; the tables read theirs in applyPreferences. */
    public void applyGraphStyle(SharedPreferences preferences) {
    }

    public abstract void setShowGrid(boolean showGrid);

    /**
     * Enables or disables line at position
     *
     * @param position position of line
     * @param flag     flag
     */
    public abstract void setTrace(int position, String trace);

    /**
     * Sets view range
     *
     * @param center index of center
     * @param range  range
     */
    public abstract void setRange(int center, int range);

    public abstract void updateData(GraphDataSource dataSource, String selectedKey);

    /**
     * Draw task that should be scheduled in the execution thread pool executor
     */
    class DrawTask implements Runnable {
        protected void drawInBackground() {
            int width = getWidth();
            int height = getHeight();
            // A view not yet laid out has no size; nothing is drawn and the shown frame stays as
            // it was.
            if (width == 0 || height == 0) {
                return;
            }
            long start = System.nanoTime();

            Bitmap bitmap = staleBitmap;

            // The stale bitmap is reused only when it exists, is not recycled and matches exactly,
            // e.g. 1080x600 against a 1080x600 view.
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width ||
                    bitmap.getHeight() != height) {
                bitmap = BitmapUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    // Allocation failed, so drawing falls back to the UI thread from now on.
                    threaded = false;
                    return;
                }
                bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
                // Density follows the screen so the bitmap copies at 1:1; it is marked opaque.
                bitmap.setHasAlpha(false);
            }
            try {
                // An exception from drawContent is swallowed and the partly drawn bitmap is still
                // published below.
                drawTo(BaseGraphView.this, bitmap);
            } catch (RuntimeException ignored) {
                // drawing errors are ignored
            }
            bitmapLock.lock();
            // Swaps references instead of copying pixels: the frame on screen becomes the one
            // reused next time.
            staleBitmap = drawBitmap;
            // A bitmap recycled during the draw is not published; drawBitmap becomes null so
            // onDraw draws directly.
            if (bitmap.isRecycled()) {
                drawBitmap = null;
            } else {
                drawBitmap = bitmap;
                // Called off the UI thread, so the invalidate is posted rather than done here.
                postInvalidate();
            }
            bitmapLock.unlock();
            long end = System.nanoTime();

            // Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 25,400,000 ns logs 25
            // ms.
            Log.i("GraphView", "Draw: " + (end - start) / 1000000 + " ms");
        }

        @Override
        public void run() {
            // Cleared before drawLock is taken, so a request arriving during this draw marks a
            // fresh pending draw.
            drawPending = false;
            // Holding drawLock for the whole draw keeps onDetachedFromWindow from recycling
            // bitmaps midway.
            drawLock.lock();
            try {
                drawInBackground();
            } finally {
                drawLock.unlock();
            }
        }
    }

    class InvalidateTask implements Runnable {
        @Override
        public void run() {
            // Routing through requestRedraw means a threaded view redraws in the background rather
            // than only invalidating.
            requestRedraw();
        }
    }
}
