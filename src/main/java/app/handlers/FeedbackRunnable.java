package app.handlers;

import us.evveno.android.FeedbackActivity;

/**
 * Runs FeedbackTask.execute on the task given at construction on whatever thread runs it.
 */
public final class FeedbackRunnable implements Runnable {
    public final FeedbackActivity.FeedbackTask feedbackTask;

    public FeedbackRunnable(FeedbackActivity.FeedbackTask task) {
        this.feedbackTask = task;
    }

    @Override
    public final void run() {
        FeedbackActivity.FeedbackTask.execute(feedbackTask);
    }
}
