package app.expr;

import us.evveno.android.lib.ExpressionEditFragment;
import us.evveno.android.lib.LibraryPagerActivity;

/**
 * Captures owner and id so the saved expression id can be opened later through Runnable.run.
 */
public final class DeferredOpen implements Runnable
{
    public final ExpressionEditFragment owner;
    public final long id;

    @Override
    public final void run() {
        ((LibraryPagerActivity) this.owner.requireActivity()).openEditor(2, this.id, null);
    }

    public DeferredOpen(ExpressionEditFragment owner, long id) {
        this.owner = owner;
        this.id = id;
    }
}
