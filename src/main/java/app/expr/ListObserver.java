package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.AppServices;

/**
 * Forwards each emitted value to onFunctionsChanged as a raw List; non-list values fail the cast.
 */
public final class ListObserver implements Observer
{
    public final AppServices owner;

    @Override
    public final void onChanged(Object value) {
        AppServices.onFunctionsChanged(this.owner, (List) value);
    }

    public ListObserver(AppServices owner) {
        this.owner = owner;
    }
}
