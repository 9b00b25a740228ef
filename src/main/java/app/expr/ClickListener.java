package app.expr;

import android.view.View;

import us.evveno.android.lib.LibraryListFragment;
import us.evveno.android.lib.LibraryPagerActivity;

/**
 * Forwards every click, with the clicked view, to the library screen's button click (add).
 */
public final class ClickListener implements View.OnClickListener
{
    public final LibraryListFragment owner;

    @Override
    public final void onClick(View v) {
        ((LibraryPagerActivity) this.owner.requireActivity()).onClick(v);
    }

    public ClickListener(LibraryListFragment owner) {
        this.owner = owner;
    }
}
