/*
 * Forwards a Back tap to KeyboardSetupFragment.handleBackClick with the fragment, the captured
 * root view and the tapped view.
 */
package app.setup;

import android.view.View;

public final class KeyboardBackClickListener implements View.OnClickListener {
    public final KeyboardSetupFragment fragment;
    public final View view;

    public KeyboardBackClickListener(KeyboardSetupFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        KeyboardSetupFragment.handleBackClick(this.fragment, this.view, view);
    }
}
