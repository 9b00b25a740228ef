package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.AppServices;

/**
 * Forwards each value to onItemsChanged as a raw List; a non-list value fails the cast.
 */
public final class ItemListObserver implements Observer
{
    public final AppServices owner;

    @Override
    public final void onChanged(Object value) {
        AppServices.onItemsChanged(this.owner, (List) value);
    }

    public ItemListObserver(AppServices owner) {
        this.owner = owner;
    }
}
