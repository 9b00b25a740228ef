/*
 * A click listener for going back from DegreesSetupFragment; it carries the fragment and a view
 * fixed at construction to a static handler.
 */
package app.setup;

import android.view.View;

/**
 * Forwards the click with the root view captured at construction, not the clicked button.
 */
public final class DegreesBackClickListener implements View.OnClickListener {
    public final DegreesSetupFragment fragment;
    public final View view;

    public DegreesBackClickListener(DegreesSetupFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // this.view is the captured field and the bare view is the clicked one; both reach
        // handleBackClick, the captured one first.
        DegreesSetupFragment.handleBackClick(this.fragment, this.view, view);
    }
}
