/*
 * Callback that RangeValidator invokes when its overall validity flips.
 */
package app.expr;

public interface ValidityListener {
    void onValidityChanged(boolean valid);
}
