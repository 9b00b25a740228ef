/*
 * Adapts a View.OnClickListener to RateAppActivity's static handler for the ok choice, keeping the
 * activity that handler acts on.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.RateAppActivity;

/**
 * Forwards each click to RateAppActivity.onOkClick with the activity captured at
 * construction.
 */
public final class RateAppOkClickListener implements View.OnClickListener {
    public final RateAppActivity activity;

    public RateAppOkClickListener(RateAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        RateAppActivity.onOkClick(activity, view);
    }
}
