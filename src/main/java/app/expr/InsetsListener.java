package app.expr;

import android.view.View;

import n0.c2_2;

import us.evveno.android.lib.LibraryBaseActivity;

/**
 * Stateless; every call delegates to applyWindowInsets and returns its result unchanged.
 */
public final class InsetsListener implements n0.g0_2
{
    @Override
    public final c2_2 a(View view, c2_2 insets) {
        return LibraryBaseActivity.applyWindowInsets(view, insets);
    }
}
