/*
 * Adapts a View.OnClickListener to UpgradeActivity's static status handler, keeping the activity
 * that handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onStatusClick with the activity captured at construction.
 */
public final class UpgradeStatusClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeStatusClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        UpgradeActivity.onStatusClick(activity, view);
    }
}
