/*
 * Click listener holding one activity reference and passing it, with each clicked view, to the
 * static BaseActivity.onUpgradeClick.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.BaseActivity;

public final class BaseUpgradeClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BaseUpgradeClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.onUpgradeClick(activity, view);
    }
}
