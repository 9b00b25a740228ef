package app.handlers;

import androidx.lifecycle.Observer;

import cb.UiState;
import us.evveno.android.CalcActivity;

/**
 * Casts each emitted value to UiState for onStateChanged; any other non-null type throws
 * ClassCastException.
 */
public final class CalcDataObserver implements Observer {
    public final CalcActivity activity;

    public CalcDataObserver(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        CalcActivity.onStateChanged(activity, (UiState) value);
    }
}
