/*
 * Lifecycle observer that casts each value to a raw List for CalcActivity.onItemsLoaded; null
 * passes through, and other types throw ClassCastException.
 */
package app.handlers;

import java.util.List;

import androidx.lifecycle.Observer;

import us.evveno.android.CalcActivity;

public final class CalcListDataObserver implements Observer {
    public final CalcActivity activity;

    public CalcListDataObserver(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        CalcActivity.onItemsLoaded(activity, (List) value);
    }
}
