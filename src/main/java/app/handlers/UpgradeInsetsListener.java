/*
 * Insets listener with no fields, so one instance can be shared by several views; all per-view
 * work is done by UpgradeActivity.onApplyInsets.
 */
package app.handlers;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.UpgradeActivity;

/**
 * Returns UpgradeActivity.onApplyInsets's result for the view's insets without change.
 */
public final class UpgradeInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return UpgradeActivity.onApplyInsets(view, windowInsets);
    }
}
