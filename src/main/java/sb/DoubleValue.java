/*
 * An immutable double whose text goes through DecimalValue, so it follows the same
 * plain-or-exponent rules.
 */
package sb;

import java.math.BigDecimal;

/** An approximate number. MISSING (NaN) stands for a value that could not be computed. */
public final class DoubleValue extends NumericValue {
    public static final DoubleValue MISSING = new DoubleValue(Double.NaN);

    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public String toText(boolean plain) {
        // NaN and the infinities print as Java's "NaN", "Infinity" and "-Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        // BigDecimal.valueOf uses the shortest text of the double, so 0.1 prints "0.1", not its
        // long binary expansion.
        return new DecimalValue(BigDecimal.valueOf(value)).toText(plain);
    }
}
