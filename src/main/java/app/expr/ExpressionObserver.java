package app.expr;

import androidx.lifecycle.Observer;

import us.evveno.android.lib.ExpressionListFragment;

/**
 * Casts each value to Expression before forwarding; a null value passes through as null.
 */
public final class ExpressionObserver implements Observer
{
    public final androidx.fragment.app.g_2 fragment;

    @Override
    public final void onChanged(Object value) {
        ExpressionListFragment.onExpressionFound(this.fragment, (Expression) value);
    }

    public ExpressionObserver(androidx.fragment.app.g_2 fragment) {
        this.fragment = fragment;
    }
}
