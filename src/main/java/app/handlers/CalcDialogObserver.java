package app.handlers;

import us.evveno.android.CalcActivity;

/**
 * Casts each result to d.a_2 before passing it to onSettingsResult.
 */
public final class CalcDialogObserver implements d.b_2 {
    public final CalcActivity activity;

    public CalcDialogObserver(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object result) {
        CalcActivity.onSettingsResult(activity, (d.a_2) result);
    }
}
