package app.expr;

import us.evveno.android.lib.ExpressionEditFragment;

/**
 * Captures owner and id so runDeferred can run later through Runnable.run.
 */
public final class DeferredOpen implements Runnable
{
    public final ExpressionEditFragment owner;
    public final long id;

    @Override
    public final void run() {
        ExpressionEditFragment.runDeferred(this.owner, this.id);
    }

    public DeferredOpen(ExpressionEditFragment owner, long id) {
        this.owner = owner;
        this.id = id;
    }
}
