package app.handlers;

import android.content.Context;
import android.content.DialogInterface;

import us.evveno.android.ErrorDialogFragment;

/**
 * Stores the context, expression and stack so that pressing the dialog button sends that report
 * through ErrorDialogFragment.sendErrorReport.
 */
public final class ErrorReportClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public final String expression;

    public final String stack;

    public ErrorReportClickListener(Context context, String expression, String stack) {
        this.context = context;
        this.expression = expression;
        this.stack = stack;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ErrorDialogFragment.sendErrorReport(this.context, this.expression, this.stack, dialogInterface, which);
    }
}
