/*
 * An immutable integer of any size. The long constructor goes through BigInteger.valueOf, and
 * doubleValue gives infinity once the value is beyond the range of a double.
 */
package sb;

import java.math.BigInteger;

/** An exact integer. */
public final class IntegerValue extends NumericValue {
    private final BigInteger value;

    public IntegerValue(long value) {
        this(BigInteger.valueOf(value));
    }

    public IntegerValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    public String toText(boolean plain) {
        return value.toString();
    }
}
