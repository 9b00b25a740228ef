package app.handlers;

import android.view.View;

import us.evveno.android.RateAppActivity;

/**
 * Forwards each click to RateAppActivity.onOkClick with the activity captured at
 * construction.
 */
public final class RateAppThirdClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppThirdClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RateAppActivity.onOkClick(activity, view);
    }
}
