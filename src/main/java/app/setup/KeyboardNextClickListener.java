/*
 * Forwards a Next tap to KeyboardSetupFragment.handleNextClick with the fragment, the captured
 * root view and the tapped view.
 */
package app.setup;

import android.view.View;

public final class KeyboardNextClickListener implements View.OnClickListener {
    public final KeyboardSetupFragment fragment;
    public final View view;

    public KeyboardNextClickListener(KeyboardSetupFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        KeyboardSetupFragment.handleNextClick(this.fragment, this.view, view);
    }
}
