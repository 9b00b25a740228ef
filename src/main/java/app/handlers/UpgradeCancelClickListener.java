/*
 * Adapts a View.OnClickListener to UpgradeActivity's static cancel handler, keeping the activity
 * that handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onCancelClick with the activity captured at construction.
 */
public final class UpgradeCancelClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeCancelClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        UpgradeActivity.onCancelClick(activity, view);
    }
}
