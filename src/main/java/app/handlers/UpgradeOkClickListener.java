/*
 * Adapts a View.OnClickListener to UpgradeActivity's static ok handler, keeping the activity that
 * handler needs.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onOkClick with the activity captured at construction.
 */
public final class UpgradeOkClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeOkClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured activity.
        UpgradeActivity.onOkClick(activity, view);
    }
}
