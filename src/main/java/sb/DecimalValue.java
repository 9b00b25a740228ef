/*
 * An immutable wrapper of a BigDecimal; doubleValue may round, or overflow to infinity.
 */
package sb;

import java.math.BigDecimal;

/** An exact decimal number. */
public final class DecimalValue extends NumericValue {
    private final BigDecimal value;

    public DecimalValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    public String toText(boolean plain) {
        BigDecimal v = value.stripTrailingZeros();
        // Trailing zeros are stripped first: 1.2300 prints "1.23" and 5000 prints "5000", but
        // 1E+25, with scale -25, keeps its exponent form.
        return v.scale() < -20 || v.scale() > 30 ? v.toString() : v.toPlainString();
    }
}
