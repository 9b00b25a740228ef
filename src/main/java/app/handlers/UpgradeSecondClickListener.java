package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onStatusClick with the activity captured at construction.
 */
public final class UpgradeSecondClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeSecondClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.onStatusClick(activity, view);
    }
}
