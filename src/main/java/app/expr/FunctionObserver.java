/*
 * LiveData observer that forwards each emitted value, cast to FunctionEntry, to
 * FunctionFragment.handleFunctionChanged together with the held fragment and LiveData; a value of
 * another type fails the cast.
 */
package app.expr;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import us.evveno.android.lib.FunctionFragment;

public final class FunctionObserver implements Observer {
    public final FunctionFragment library;
    public final LiveData liveData;

    public FunctionObserver(FunctionFragment library, LiveData liveData) {
        this.library = library;
        this.liveData = liveData;
    }

    @Override
    public final void onChanged(Object obj) {
        FunctionFragment.handleFunctionChanged(this.library, this.liveData, (FunctionEntry) obj);
    }
}
