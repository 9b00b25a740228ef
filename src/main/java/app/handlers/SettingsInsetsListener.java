/*
 * Insets listener with no fields whose returned insets come straight from
 * SettingsActivity.applyBottomInset for the given view, with no handling added here.
 */
package app.handlers;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.SettingsActivity;

public final class SettingsInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return SettingsActivity.applyBottomInset(view, windowInsets);
    }
}
