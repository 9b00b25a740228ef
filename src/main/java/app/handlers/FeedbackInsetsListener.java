/*
 * Insets listener with no fields that returns FeedbackActivity.applyWindowInsets's result for each
 * view and insets pair, adding no logic of its own.
 */
package app.handlers;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.FeedbackActivity;

public final class FeedbackInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return FeedbackActivity.applyWindowInsets(view, windowInsets);
    }
}
