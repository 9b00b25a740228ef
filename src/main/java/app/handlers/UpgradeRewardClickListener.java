/*
 * Adapts a View.OnClickListener to UpgradeActivity's static reward handler, keeping the activity
 * that handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onRewardClick with the activity captured at construction.
 */
public final class UpgradeRewardClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeRewardClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        UpgradeActivity.onRewardClick(activity, view);
    }
}
