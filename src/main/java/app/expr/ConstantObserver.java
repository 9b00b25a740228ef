/*
 * An Observer that hands each emitted ConstantEntry to ConstantFragment.handleConstantChanged,
 * along with the fragment and the LiveData it watches, both fixed at construction.
 */
package app.expr;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import us.evveno.android.lib.ConstantFragment;

public final class ConstantObserver implements Observer {
    public final ConstantFragment host;
    public final LiveData liveData;

    public ConstantObserver(ConstantFragment host, LiveData liveData) {
        this.host = host;
        this.liveData = liveData;
    }

    @Override
    public final void onChanged(Object obj) {
        // A value that is not a ConstantEntry fails the cast, while null passes through to the
        // handler.
        ConstantFragment.handleConstantChanged(this.host, this.liveData, (ConstantEntry) obj);
    }
}
