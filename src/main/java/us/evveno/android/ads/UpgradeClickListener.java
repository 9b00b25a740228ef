/*
 * Click listener that holds the Context given at construction and passes each click to
 * UpgradeAdEvent.openUpgradePage.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;

public final class UpgradeClickListener implements View.OnClickListener {
    public final Context context;

    public UpgradeClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        UpgradeAdEvent.openUpgradePage(context, view);
    }
}
