/*
 * Numeric values share one addition path: add hands both operands to NumericOps and casts the
 * result back to NumericValue.
 */
package sb;

/** A number: integer, decimal, double or complex. */
public abstract class NumericValue extends Value {
    public NumericValue add(NumericValue v) {
        return (NumericValue) NumericOps.add(this, v);
    }

    /** The real value; NaN for a complex number off the real axis. */
    public abstract double doubleValue();
}
