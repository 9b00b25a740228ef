package app.handlers;

import android.view.View;

import n0.c2_2;

import us.evveno.android.BaseActivity;

/**
 * Returns BaseActivity.applyNavBarInset's result for the view's insets without change.
 */
public final class BaseNavBarInsetsListener implements n0.g0_2 {
    @Override
    public final c2_2 a(View view, c2_2 windowInsets) {
        return BaseActivity.applyNavBarInset(view, windowInsets);
    }
}
