package app.expr;

import android.view.View;

import us.evveno.android.lib.LibraryPageFragment;

/**
 * Forwards every click, with the clicked view, to the owner's onButtonClick.
 */
public final class ClickListener implements View.OnClickListener
{
    public final LibraryPageFragment owner;

    @Override
    public final void onClick(View v) {
        LibraryPageFragment.onButtonClick(this.owner, v);
    }

    public ClickListener(LibraryPageFragment owner) {
        this.owner = owner;
    }
}
