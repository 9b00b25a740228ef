/*
 * Shows an error in an alert dialog built from the arguments newInstance stores: the error text,
 * the expression and, when the error has a cause, its stack trace. With a stack trace, the dialog
 * offers to send a report, which runs on a background thread under a progress dialog and carries
 * the screenshot captured when the fragment was created. A retry button appears when the parent
 * fragment, or failing that the hosting context, implements RetryListener. The screenshot is kept
 * in a static field, so only the most recently created dialog's capture is available.
 */
package us.evveno.android;

import report.ErrorReportTask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cb.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Generic error dialog fragment
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Holds the latest capture or null; it is replaced on each newInstance call and is not stored
     * in the fragment arguments.
     */
    private static Bitmap screenshot;

    /**
     * Casts without a check, so the fragment passed in must implement RetryListener, which
     * onCreateDialog checks before binding this.
     */
    public static void onRetryClick(Fragment f, DialogInterface dialog, int which) {
        ((RetryListener) f).onRetry();
    }

    /**
     * The progress dialog is indeterminate and cancelable, and is handed to the task; the report
     * runs on a new thread so the work stays off the main thread.
     */
    public static void sendErrorReport(Context context, String expression, String stack, DialogInterface dialog, int which) {
        ProgressDialog progress = ProgressDialog.show(context, "", context.getResources().getText(R.string.sending_report), true, true);
        new Thread(new ErrorReportTask(expression, stack, screenshot, progress, context)).start();
    }

    /**
     * A null error leaves the arguments empty, so the dialog shows an empty message with only a
     * Close button. A null view clears any earlier screenshot, so a stale capture is not sent with
     * this report.
     */
    public static ErrorDialogFragment newInstance(ErrorInfo ei, View view) {
        ErrorDialogFragment f = new ErrorDialogFragment();

        Bundle args = new Bundle();
        if (ei != null) {
            args.putString("message", ei.toString());
            args.putString("expression", ei.expression);
            if (ei.cause != null) {
                args.putString("stack", stackTraceToString(ei));
            }
        }
        if (view != null) {
            captureScreen(view);
        } else {
            screenshot = null;
        }
        f.setArguments(args);

        return f;
    }

    private static void captureScreen(View view) {
        // A view with zero height has not been laid out, and creating a bitmap with a zero
        // dimension throws. The earlier error's screenshot is dropped then.
        if (view.getHeight() <= 0) {
            screenshot = null;
            return;
        }
        // ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 view needs about 8.3 MB.
        screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        view.draw(c);
    }

    /**
     * Returns null without a cause; newInstance calls it only when a cause exists.
     */
    private static String stackTraceToString(ErrorInfo ei) {
        if (ei != null && ei.cause != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ei.cause.printStackTrace(printWriter);
            return writer.toString();
        } else {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        String message = args.getString("message", "");
        String expression = args.getString("expression", "");
        String stack = args.getString("stack", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Only errors with a stack trace get a title and a Send report button; the others get just
        // a Close button.
        if (stack != null) {
            builder.setTitle(R.string.error_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.send_report,
                    (dialog, which) -> sendErrorReport(context, expression, stack, dialog, which));
            builder.setNegativeButton(R.string.cancel, null);
        } else {
            builder.setNegativeButton(R.string.close, null);
        }

        System.out.println("context=" + context);
        Fragment f = getParentFragment();
        System.out.println("getParentFragment=" + f);
        // The parent fragment is preferred over the context, so a dialog shown from a fragment
        // retries through that fragment.
        if (f instanceof RetryListener) {
            builder.setNeutralButton(R.string.retry, (dialog, which) -> onRetryClick(f, dialog, which));
        } else if (context instanceof RetryListener) {
            builder.setNeutralButton(R.string.retry, (dialog, which) -> {
                ((RetryListener) context).onRetry();
            });
        }
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * BaseActivity implements this, with a default that does nothing.
     */
    public interface RetryListener {

        void onRetry();
    }
}
