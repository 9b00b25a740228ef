/*
 * Adapts a View.OnClickListener to RateAppActivity's static handler for the never choice, keeping
 * the activity that handler acts on.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.RateAppActivity;

/**
 * Forwards each click to RateAppActivity.onNeverClick with the activity captured at
 * construction.
 */
public final class RateAppNeverClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppNeverClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        RateAppActivity.onNeverClick(activity, view);
    }
}
