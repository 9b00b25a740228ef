/*
 * Connects a latitude NumberPicker to its Graph3DFragment: every change passes the picker, the old
 * and new values and the leftover drag offset to a static fragment handler.
 */
package us.evveno.android.graph;

/**
 * Forwards latitude picker changes, with their inertia, to the owning fragment.
 */
public final class LatitudePickerListener implements NumberPicker.OnValueChangeListener {
    public final Graph3DFragment owner;


    public LatitudePickerListener(Graph3DFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal, float inertia) {
        Graph3DFragment.onLatitudePicked(owner, picker, oldVal, newVal, inertia);
    }
}
