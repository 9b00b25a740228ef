/*
 * Adapts a View.OnClickListener to a static handler on CalcActivity, so the activity's add action
 * runs whichever view is clicked.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.CalcActivity;

/**
 * Forwards each click to CalcActivity.onAddClick with the activity captured at construction.
 */
public final class CalcAddClickListener implements View.OnClickListener {
    public final CalcActivity activity;

    public CalcAddClickListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along too.
        CalcActivity.onAddClick(activity, view);
    }
}
