package app.handlers;

import android.content.Context;
import android.content.DialogInterface;

import us.evveno.android.ErrorDialogFragment;

/**
 * Stores the context, title and message so that pressing the dialog button sends that report
 * through ErrorDialogFragment.sendErrorReport.
 */
public final class ErrorReportClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public final String title;

    public final String message;

    public ErrorReportClickListener(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ErrorDialogFragment.sendErrorReport(this.context, this.title, this.message, dialogInterface, which);
    }
}
