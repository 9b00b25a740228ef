package app.handlers;

import android.view.View;

import us.evveno.android.RateAppActivity;

/**
 * Forwards each click to RateAppActivity.onLaterClick with the activity captured at
 * construction.
 */
public final class RateAppFirstClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppFirstClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RateAppActivity.onLaterClick(activity, view);
    }
}
