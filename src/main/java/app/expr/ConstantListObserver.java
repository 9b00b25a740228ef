/*
 * Connects a lifecycle Observer to AppServices, so every list the observed source emits reaches
 * onConstantsChanged along with the owner captured at construction.
 */
package app.expr;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.AppServices;

/**
 * Forwards each value to onConstantsChanged as a raw List; a non-list value fails the cast.
 */
public final class ConstantListObserver implements Observer
{
    /**
     * Final and set only in the constructor, so every emitted list goes to the same owner.
     */
    public final AppServices owner;

    @Override
    public final void onChanged(Object value) {
        AppServices.onConstantsChanged(this.owner, (List) value);
    }

    public ConstantListObserver(AppServices owner) {
        this.owner = owner;
    }
}
