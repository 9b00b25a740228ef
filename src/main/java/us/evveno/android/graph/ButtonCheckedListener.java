/*
 * Passes each validity change, with the two range validators and the button it was built with, to
 * Graph2DView.updateButtonState, which receives the new validity flag alongside them.
 */
package us.evveno.android.graph;

import android.widget.Button;

import app.expr.RangeValidator;
import app.expr.ValidityListener;

public final class ButtonCheckedListener implements ValidityListener {
    public final RangeValidator firstPicker;
    public final RangeValidator secondPicker;
    public final Button button;


    public ButtonCheckedListener(RangeValidator firstPicker, RangeValidator secondPicker, Button button) {
        this.firstPicker = firstPicker;
        this.secondPicker = secondPicker;
        this.button = button;
    }

    @Override
    public final void onValidityChanged(boolean isValid) {
        Graph2DView.updateButtonState(firstPicker, secondPicker, button, isValid);
    }
}
