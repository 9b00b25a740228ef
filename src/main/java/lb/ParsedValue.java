/*
 * A NumericValue whose plain number comes from getNumber. doubleValue delegates to it, and getKind
 * tells, through ValueKind, how the value is handled before it is shown.
 */
package lb;

import sb.NumericValue;

/** A number read with a form of its own (a quantity with a unit); shown by its text. */
public abstract class ParsedValue extends NumericValue {
    public abstract ValueKind getKind();

    /** The plain number. */
    public abstract NumericValue getNumber();

    public double doubleValue() {
        return getNumber().doubleValue();
    }
}
