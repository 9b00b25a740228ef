/*
 * Adapts a View.OnClickListener to RateAppActivity's static handler for the later choice, keeping
 * the activity that handler acts on.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.RateAppActivity;

/**
 * Forwards each click to RateAppActivity.onLaterClick with the activity captured at
 * construction.
 */
public final class RateAppLaterClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppLaterClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        RateAppActivity.onLaterClick(activity, view);
    }
}
