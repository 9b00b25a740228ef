package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.ExpressionListFragment;

/**
 * Forwards each emitted value to the fragment's onListChanged, cast to a raw List.
 */
public final class ListObserverC implements Observer
{
    public final ExpressionListFragment owner;

    @Override
    public final void onChanged(Object o) {
        ExpressionListFragment.onListChanged(this.owner, (List) o);
    }

    public ListObserverC(ExpressionListFragment owner) {
        this.owner = owner;
    }
}
