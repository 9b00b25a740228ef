/*
 * Stateless bridge that sends every inset dispatch to LibraryBaseActivity.applyWindowInsets and
 * hands back whatever insets that method returns.
 */
package app.expr;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.lib.LibraryBaseActivity;

public final class InsetsListener implements OnApplyWindowInsetsListener
{
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return LibraryBaseActivity.applyWindowInsets(view, insets);
    }
}
