package app.handlers;

import android.view.View;

import us.evveno.android.UpgradeActivity;

/**
 * Forwards each click to UpgradeActivity.onRewardClick with the activity captured at construction.
 */
public final class UpgradeFourthClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;

    public UpgradeFourthClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.onRewardClick(activity, view);
    }
}
