/*
 * A click listener for going forward from LocaleSetupFragment; it carries the fragment and a view
 * to the fragment's static handler.
 */
package app.setup;

import android.view.View;

/**
 * Forwards to LocaleSetupFragment with the root view captured at construction.
 */
public final class LocaleNextClickListener implements View.OnClickListener {
    public final LocaleSetupFragment fragment;
    public final View view;

    public LocaleNextClickListener(LocaleSetupFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The parameter shadows the field, so this.view is the captured view and the bare view is
        // the clicked one.
        LocaleSetupFragment.handleNextClick(fragment, this.view, view);
    }
}
