/*
 * Insets listener with no fields whose result is exactly what BaseActivity.applyStatusBarInset
 * returns for the given view and insets; it adds no handling of its own.
 */
package app.handlers;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.BaseActivity;

public final class BaseStatusBarInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return BaseActivity.applyStatusBarInset(view, windowInsets);
    }
}
