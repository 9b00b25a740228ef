/*
 * Forwards a Back tap to ExpressionsSetupFragment.handleBackClick, passing the fragment and the
 * root view captured at construction together with the tapped view.
 */
package app.setup;

import android.view.View;

public final class ExpressionsBackClickListener implements View.OnClickListener {
    public final ExpressionsSetupFragment fragment;
    public final View view;

    public ExpressionsBackClickListener(ExpressionsSetupFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ExpressionsSetupFragment.handleBackClick(this.fragment, this.view, view);
    }
}
