/*
 * Adapts a View.OnClickListener to UpgradeActivity's static buy handler, keeping the activity that
 * handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onBuyClick with the activity captured at construction.
 */
public final class UpgradeBuyClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeBuyClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        UpgradeActivity.onBuyClick(activity, view);
    }
}
