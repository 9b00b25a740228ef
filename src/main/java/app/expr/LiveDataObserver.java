/*
 * Passes each loaded Expression to ExpressionEditFragment.onExpressionLoaded together with the
 * fragment and the LiveData given at construction; a value of another type fails the cast.
 */
package app.expr;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import us.evveno.android.lib.ExpressionEditFragment;

public final class LiveDataObserver implements Observer
{
    public final ExpressionEditFragment owner;
    public final LiveData liveData;

    @Override
    public final void onChanged(Object t) {
        ExpressionEditFragment.onExpressionLoaded(this.owner, this.liveData, (Expression) t);
    }

    public LiveDataObserver(ExpressionEditFragment owner, LiveData liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }
}
