package app.handlers;

import android.view.View;

import us.evveno.android.CalcActivity;

/**
 * Forwards each click to CalcActivity.onMathViewClick with the activity captured at construction.
 */
public final class CalcSecondClickListener implements View.OnClickListener {
    public final CalcActivity activity;

    public CalcSecondClickListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CalcActivity.onMathViewClick(activity, view);
    }
}
