package app.handlers;

import tasks.TaskQueue;

import us.evveno.android.FeedbackActivity;

/**
 * Queues the send task given at construction on TaskQueue.
 */
public final class FeedbackRunnable implements Runnable {
    public final FeedbackActivity.SendTask feedbackTask;

    public FeedbackRunnable(FeedbackActivity.SendTask task) {
        this.feedbackTask = task;
    }

    @Override
    public final void run() {
        TaskQueue.execute(feedbackTask);
    }
}
