package app.setup;

import android.view.View;

import n0.c2_2;
import n0.g0_2;

import us.evveno.android.setup.SetupActivity;

/**
 * Stateless; forwards the insets to SetupActivity.applyWindowInsets and returns its result.
 */
public final class WindowInsetsListener implements g0_2
{

  @Override
  public final c2_2 a(View apiInsets, c2_2 insets) {
    return SetupActivity.applyWindowInsets(apiInsets, insets);
  }
}
