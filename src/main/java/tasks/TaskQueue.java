/*
 * Offers two ways off the UI thread: the static execute hands a Runnable to one cached pool shared
 * by the whole process, and each instance runs its AsyncTasks one at a time on its own single
 * thread. Every submit also posts a cancel to the main looper after timeout milliseconds, which
 * has no effect on a task that has already finished.
 */
package tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread: execute(Runnable) on a shared pool; a queue made with a timeout runs
 * its tasks one after another and cancels each one still running when the timeout has passed.
 */
public class TaskQueue {
    private static final ExecutorService shared = Executors.newCachedThreadPool();

    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeout;
    private final boolean mayInterrupt;

    public TaskQueue(long timeout, boolean mayInterrupt) {
        this.timeout = timeout;
        this.mayInterrupt = mayInterrupt;
    }

    public static void execute(Runnable task) {
        shared.execute(task);
    }

    public void submit(AsyncTask task) {
        task.executeOnExecutor(serial);
        // The timeout counts from submission, so time spent waiting behind earlier tasks counts
        // against it.
        handler.postDelayed(() -> task.cancel(mayInterrupt), timeout);
    }

    public void execute(AsyncTask task) {
        submit(task);
    }
}
