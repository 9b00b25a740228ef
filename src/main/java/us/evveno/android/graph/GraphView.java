/*
 * Draws a graph either straight onto the canvas through drawContent or, after initialize(),
 * through double buffering. In the buffered path, a one-thread executor runs BitmapRenderTask,
 * which renders into the back bitmap with renderToBitmap and then swaps it in as frontBuffer under
 * drawLock. onDraw then copies frontBuffer to the screen. renderLock is held for a whole render,
 * so onDraw's fallback and onDetachedFromWindow wait for a render that is running. initialize()
 * must run before any buffered path, since it creates both locks and the executor; subclasses
 * supply the drawing, settings and layout.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import formula.Dictionary;
import common.BitmapUtil;
import cb.ErrorInfo;
import cb.Preferences;

public abstract class GraphView extends View {

    /**
     * Bitmap the next render reuses when its size still matches the view; each swap moves the old
     * front bitmap here.
     */
    public Bitmap backBuffer;
    public int bottomLine;
    public int bottomLineHeight;
    /**
     * Chooses buffered or direct drawing in onDraw and scheduleRender; initialize() sets it, and
     * it is cleared for good when a bitmap can't be allocated.
     */
    public boolean bufferEnabled;
    public Dictionary dictionary;
    public ErrorInfo errorInfo;
    /**
     * Held only while frontBuffer is read or swapped, so a draw never sees a half-done swap; the
     * longer render itself runs under renderLock.
     */
    public ReentrantLock drawLock;
    public Bitmap frontBuffer;
    public GraphViewListener graphViewListener;
    public int maxHistorySize;
    public int maxPointsSize;
    public ProgressBar progressBar;
    /**
     * Set when a render is submitted and cleared as the task starts, so it stays true while a task
     * waits in the queue.
     */
    public boolean renderPending;
    public ReentrantLock renderLock;
    public ThreadPoolExecutor renderExecutor;
    public View errorView;

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract Paint getTextPaint();

    public abstract void showMessage(int resId, String message);

    public void renderToBitmap(Bitmap bitmap) {
    }

    public void drawContent(Canvas canvas) {
    }

    public abstract void setGraphData(GraphData graphData, String markerString);

    public void applySettings(Preferences prefs) {
        setKeepScreenOn(prefs.getBoolean("keepScreenOn", false));
    }

    public void setBusy(boolean busy) {
    }

    public abstract void setRange(int direction, int mode);

    public abstract void loadPreferences(SharedPreferences prefs);

    /**
     * Returns true only when a non-recycled front bitmap was drawn at 0,0; false tells onDraw to
     * fall back.
     */
    public boolean drawBufferedBitmap(Canvas canvas) {
        boolean drawn = false;
        drawLock.lock();
        try {
            if (frontBuffer != null && !frontBuffer.isRecycled()) {
                canvas.drawBitmap(frontBuffer, 0, 0, null);
                drawn = true;
            }
        } finally {
            drawLock.unlock();
        }
        return drawn;
    }

    public int getBottomLine() {
        return bottomLine;
    }

    public int getBottomLineHeight() {
        return bottomLineHeight;
    }

    /**
     * Height left above the bottom line; for example, an 800-pixel view with bottomLine 48 gives
     * 752.
     */
    public int getClientHeight() {
        return getHeight() - bottomLine;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public View getErrorView() {
        return errorView;
    }

    public GraphViewListener getGraphViewListener() {
        return graphViewListener;
    }

    public int getMaxHistorySize() {
        return maxHistorySize;
    }

    public int getMaxPointsSize() {
        return maxPointsSize;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public abstract void updateLayout();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only buffered drawing makes bitmaps, and its locks exist only after initialize().
        if (renderLock == null) {
            return;
        }
        // Recycling frees the pixel memory. Nulling the fields makes the next render allocate
        // fresh bitmaps, since renderBitmap checks for null or recycled. renderLock waits for a
        // render still running, so it never draws into or swaps in a bitmap recycled here.
        renderLock.lock();
        try {
            if (frontBuffer != null) {
                frontBuffer.recycle();
                frontBuffer = null;
            }
            if (backBuffer != null) {
                backBuffer.recycle();
                backBuffer = null;
            }
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bufferEnabled) {
            // Try the front bitmap first without renderLock. Only when it is missing take the
            // lock, which waits for a running render, and look again, since that render may just
            // have swapped one in.
            if (!drawBufferedBitmap(canvas)) {
                renderLock.lock();
                if (!drawBufferedBitmap(canvas)) {
                    // With still no bitmap, draw directly this frame and start a render, unless a
                    // task is already active and will post its own invalidate.
                    drawContent(canvas);

                    if (renderExecutor.getActiveCount() == 0) {
                        scheduleRender();
                    }
                }
                renderLock.unlock();
            }
        } else {
            drawContent(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A render at the new size allocates a new bitmap because renderBitmap compares
        // dimensions; without initialize() this only invalidates.
        scheduleRender();
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setGraphViewListener(GraphViewListener graphViewListener) {
        this.graphViewListener = graphViewListener;
    }

    public void setMaxHistorySize(int maxHistorySize) {
        this.maxHistorySize = maxHistorySize;
    }

    public void setMaxPointsSize(int maxPointsSize) {
        this.maxPointsSize = maxPointsSize;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void initialize() {
        bufferEnabled = true;
        drawLock = new ReentrantLock();
        renderLock = new ReentrantLock();
        // Core size 0, at most one thread kept 10 seconds when idle, and a queue of one: one
        // render runs, one waits, and DiscardPolicy silently drops any further submit. For
        // example, three calls during a render leave one queued task, which still renders the
        // latest state.
        renderExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(1));
        renderExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    public void scheduleRender() {
        if (bufferEnabled) {
            renderPending = true;
            renderExecutor.execute(new BitmapRenderTask());
        } else {
            invalidate();
        }
    }

    /**
     * Both post InvalidateTask, which calls scheduleRender on the UI thread; the second waits for
     * the next animation frame.
     */
    public void postRender() {
        post(new InvalidateTask());
    }

    public void postRenderOnAnimation() {
        ViewCompat.postOnAnimation(this, new InvalidateTask());
    }

    public class BitmapRenderTask implements Runnable {

        @Override
        public void run() {
            renderPending = false;
            renderLock.lock();
            try {
                renderBitmap();
            } finally {
                renderLock.unlock();
            }
        }

        public void renderBitmap() {
            final int width = getWidth();
            final int height = getHeight();
            // Before layout the size is 0, so nothing is rendered; onSizeChanged schedules again
            // once the size is known.
            if (width == 0 || height == 0) {
                return;
            }
            long startTimeNanos = System.nanoTime();

            Bitmap bitmap = backBuffer;
            // Reuse the back bitmap only when it is live and exactly the view's size; otherwise
            // allocate an opaque ARGB_8888 bitmap at screen density.
            if (bitmap == null || bitmap.isRecycled()
                    || bitmap.getWidth() != width
                    || bitmap.getHeight() != height) {
                bitmap = BitmapUtil.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    // Allocation failed, so buffering turns off and onDraw draws directly from
                    // then on.
                    bufferEnabled = false;
                    return;
                }
                bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
                bitmap.setHasAlpha(false);
            }

            // An IllegalStateException from the subclass is swallowed, so the swap below still
            // runs with whatever was drawn.
            try {
                renderToBitmap(bitmap);
            } catch (IllegalStateException e) {
                // ignored
            }

            // swap the rendered bitmap in as the front buffer
            drawLock.lock();
            // The old front becomes the back for reuse. A bitmap recycled during rendering is not
            // shown, so frontBuffer becomes null and onDraw falls back. postInvalidate is used
            // because this runs on the executor thread.
            backBuffer = frontBuffer;
            if (bitmap.isRecycled()) {
                frontBuffer = null;
            } else {
                frontBuffer = bitmap;
                postInvalidate();
            }
            drawLock.unlock();

            long endTimeNanos = System.nanoTime();
            long elapsedMillis = ((endTimeNanos - startTimeNanos) / 1000000);
        }
    }

    /**
     * Runs scheduleRender, so on the buffered path a new bitmap is rendered before the view
     * redraws.
     */
    public class InvalidateTask implements Runnable {

        @Override
        public void run() {
            scheduleRender();
        }
    }
}
