/*
 * Adapts a View.OnClickListener to CalcActivity's static load-dialog handler, keeping a reference
 * to the activity the handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.CalcActivity;

/**
 * Forwards each click to CalcActivity.onLoadDialogClick with the activity captured at
 * construction.
 */
public final class CalcLoadDialogClickListener implements View.OnClickListener {
    public final CalcActivity activity;

    public CalcLoadDialogClickListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view reaches the handler unchanged.
        CalcActivity.onLoadDialogClick(activity, view);
    }
}
