/*
 * Forwards each emitted value, cast to Expression, to LibraryListFragment.onExpressionFound
 * together with the stored activity; a value of another type throws ClassCastException, while null
 * passes the cast.
 */
package app.expr;

import androidx.lifecycle.Observer;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.LibraryListFragment;

public final class ExpressionObserver implements Observer
{
    public final FragmentActivity fragment;

    @Override
    public final void onChanged(Object value) {
        LibraryListFragment.onExpressionFound(this.fragment, (Expression) value);
    }

    public ExpressionObserver(FragmentActivity fragment) {
        this.fragment = fragment;
    }
}
