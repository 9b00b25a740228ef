/*
 * Passes each view and insets pair unchanged to SetupActivity.applyWindowInsets and returns
 * whatever insets that method gives back.
 */
package app.setup;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import us.evveno.android.setup.SetupActivity;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener
{

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View apiInsets, WindowInsetsCompat insets) {
    return SetupActivity.applyWindowInsets(apiInsets, insets);
  }
}
