/*
 * Adds no behaviour of its own: it passes the fixed labels "report" and "stack", together with the
 * caller's data, to FeedbackTask, which does the work.
 */
package report;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import tasks.FeedbackTask;

/**
 * Uploads an error report (expression, stack, screenshot) to the project's server and dismisses
 * the progress dialog when done.
 */
public class ErrorReportTask extends FeedbackTask {
    public ErrorReportTask(String expression, String stack, Bitmap screenshot, ProgressDialog progress, Context context) {
        super("report", "stack", expression, stack, screenshot, progress, context);
    }
}
