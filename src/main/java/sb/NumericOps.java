/*
 * Each operation ranks its operands by kind and works in the wider one, so exactness is lost only
 * when a double or complex operand forces it. kind rejects any value that is not a number with an
 * EvalException. The helpers big, bigInt, re and im read a value in the kind the caller has
 * already chosen, and every result is a new value.
 */
package sb;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import eval.EvalException;
import paging.GraphConstants;

/**
 * Arithmetic on values. Integers and decimals stay exact (+, −, ×, ÷, integer powers); a double
 * operand makes the result a double, a complex operand a complex number.
 */
public final class NumericOps {
    /**
     * The order matters: Math.max of two kinds picks the wider one, so an integer with a double
     * gives DOUBLE.
     */
    private static final int INTEGER = 0, DECIMAL = 1, DOUBLE = 2, COMPLEX = 3;

    private NumericOps() {
    }

    public static double toDouble(Value v) {
        return v instanceof NumericValue ? ((NumericValue) v).doubleValue() : Double.NaN;
    }

    /** The value in the kind a number style shows: DECIMAL makes doubles exact decimals. */
    public static Value convert(Value v, GraphConstants.NumberStyle style) {
        // Only finite doubles convert: 0.1 becomes the decimal 0.1 through its shortest text,
        // while NaN and the infinities stay doubles.
        if (style == GraphConstants.NumberStyle.DECIMAL && v instanceof DoubleValue) {
            double d = ((DoubleValue) v).getValue();
            if (!Double.isNaN(d) && !Double.isInfinite(d))
                return new DecimalValue(BigDecimal.valueOf(d));
        }
        return v;
    }

    /** The simplest kind of a value: a real complex number becomes a double, a whole decimal an integer. */
    public static Value simplify(Value v, Object mode) {
        if (v instanceof ComplexValue && ((ComplexValue) v).getIm() == 0)
            return new DoubleValue(((ComplexValue) v).getRe());
        if (v instanceof DecimalValue) {
            BigDecimal d = ((DecimalValue) v).getValue();
            // A zero of any scale is caught by its sign. Otherwise 3.00 strips to 3 and becomes
            // the integer 3, 1E+2 becomes 100, and 2.50 stays a decimal.
            if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0)
                return new IntegerValue(d.toBigInteger());
        }
        return v;
    }

    private static int kind(Value v) {
        if (v instanceof IntegerValue) return INTEGER;
        if (v instanceof DecimalValue) return DECIMAL;
        if (v instanceof ComplexValue) return COMPLEX;
        if (v instanceof NumericValue) return DOUBLE;
        throw new EvalException("Not a number: " + v.toText(true));
    }

    private static BigInteger bigInt(Value v) {
        return ((IntegerValue) v).getValue();
    }

    private static BigDecimal big(Value v) {
        return v instanceof IntegerValue ? new BigDecimal(bigInt(v)) : ((DecimalValue) v).getValue();
    }

    private static double re(Value v) {
        return v instanceof ComplexValue ? ((ComplexValue) v).getRe() : toDouble(v);
    }

    private static double im(Value v) {
        return v instanceof ComplexValue ? ((ComplexValue) v).getIm() : 0;
    }

    private static Value decimal(BigDecimal d) {
        return simplify(new DecimalValue(d), null);
    }

    public static Value add(Value a, Value b) {
        // Example: the integer 2 plus the decimal 0.5 is DECIMAL and gives the exact decimal 2.5;
        // adding the double 0.5 instead gives the double 2.5.
        switch (Math.max(kind(a), kind(b))) {
            case INTEGER: return new IntegerValue(bigInt(a).add(bigInt(b)));
            case DECIMAL: return new DecimalValue(big(a).add(big(b)));
            case DOUBLE: return new DoubleValue(toDouble(a) + toDouble(b));
            default: return new ComplexValue(re(a) + re(b), im(a) + im(b));
        }
    }

    public static Value subtract(Value a, Value b) {
        return add(a, negate(b));
    }

    public static Value negate(Value a) {
        switch (kind(a)) {
            case INTEGER: return new IntegerValue(bigInt(a).negate());
            case DECIMAL: return new DecimalValue(big(a).negate());
            case DOUBLE: return new DoubleValue(-toDouble(a));
            default: return new ComplexValue(-re(a), -im(a));
        }
    }

    public static Value multiply(Value a, Value b) {
        switch (Math.max(kind(a), kind(b))) {
            case INTEGER: return new IntegerValue(bigInt(a).multiply(bigInt(b)));
            case DECIMAL: return new DecimalValue(big(a).multiply(big(b)));
            case DOUBLE: return new DoubleValue(toDouble(a) * toDouble(b));
            // (a+bi)(c+di) = (ac - bd) + (ad + bc)i, with a real operand read as having imaginary
            // part 0.
            default: return new ComplexValue(re(a) * re(b) - im(a) * im(b), re(a) * im(b) + im(a) * re(b));
        }
    }

    /** Exact division by an exact zero fails; double division gives infinity or NaN. */
    public static Value divide(Value a, Value b) {
        int k = Math.max(kind(a), kind(b));
        // Both operands exact: 6/3 gives the integer 2, 7/2 gives the decimal 3.5, and 1/3 is
        // rounded to 34 significant digits by DECIMAL128.
        if (k <= DECIMAL) {
            if (big(b).signum() == 0)
                throw new EvalException("Division by zero");
            if (k == INTEGER) {
                BigInteger[] qr = bigInt(a).divideAndRemainder(bigInt(b));
                if (qr[1].signum() == 0)
                    return new IntegerValue(qr[0]);
            }
            return new DecimalValue(big(a).divide(big(b), MathContext.DECIMAL128));
        }
        if (k == DOUBLE)
            return new DoubleValue(toDouble(a) / toDouble(b));
        // Divides by the conjugate: (1+2i)/(3+4i) has d = 25 and gives 0.44 + 0.08i.
        double d = re(b) * re(b) + im(b) * im(b);
        if (d == 0)
            throw new EvalException("Division by zero");
        return new ComplexValue((re(a) * re(b) + im(a) * im(b)) / d, (im(a) * re(b) - re(a) * im(b)) / d);
    }

    /** Exact for an exact base and a whole exponent up to 9999; else doubles, complex for a negative base. */
    public static Value power(Value a, Value b) {
        int ka = kind(a), kb = kind(b);
        // Example: 2^10 is the integer 1024, 1.5^2 is the decimal 2.25, and 2^-2 is 1/(2^2), the
        // decimal 0.25. A zero base with a negative exponent fails as division by zero.
        if (ka <= DECIMAL && kb == INTEGER && bigInt(b).abs().compareTo(BigInteger.valueOf(9999)) <= 0) {
            int n = bigInt(b).intValue();
            if (n >= 0)
                return ka == INTEGER ? new IntegerValue(bigInt(a).pow(n)) : new DecimalValue(big(a).pow(n));
            return divide(new IntegerValue(1), power(a, new IntegerValue(-n)));
        }
        // The result is real when the base is non-negative or the exponent is whole: 2^0.5 and
        // 2^10000 are computed in doubles, the second becoming infinity. (-8)^(1/3) falls through
        // to the complex formula.
        if (ka < COMPLEX && kb < COMPLEX && (toDouble(a) >= 0 || toDouble(b) == Math.rint(toDouble(b))))
            return new DoubleValue(Math.pow(toDouble(a), toDouble(b)));
        // exp(b·ln a)
        double r = Math.hypot(re(a), im(a)), t = Math.atan2(im(a), re(a));
        // Reached only when an operand is complex, because a zero real base takes the branch
        // above. The result is then 0, whatever the exponent.
        if (r == 0)
            return new IntegerValue(0);
        double lr = Math.log(r);
        double m = Math.exp(re(b) * lr - im(b) * t), p = im(b) * lr + re(b) * t;
        return new ComplexValue(m * Math.cos(p), m * Math.sin(p));
    }

    public static Value sqrt(Value a) {
        // Exact only for perfect squares: 16 gives the integer 4, while 2 gives a double and -4
        // gives 2i as a complex number.
        if (a instanceof IntegerValue && bigInt(a).signum() >= 0) {
            BigInteger s = bigInt(a).sqrt();
            if (s.multiply(s).equals(bigInt(a)))
                return new IntegerValue(s);
        }
        if (kind(a) < COMPLEX)
            return toDouble(a) >= 0 ? new DoubleValue(Math.sqrt(toDouble(a))) : new ComplexValue(0, Math.sqrt(-toDouble(a)));
        return power(a, new DoubleValue(0.5));
    }

    public static Value ln(Value a) {
        // ln of a negative real is complex, so ln(-1) = 0 + πi; ln 0 gives negative infinity as a
        // double.
        if (kind(a) < COMPLEX && toDouble(a) >= 0)
            return new DoubleValue(Math.log(toDouble(a)));
        return new ComplexValue(Math.log(Math.hypot(re(a), im(a))), Math.atan2(im(a), re(a)));
    }

    public static Value abs(Value a) {
        switch (kind(a)) {
            case INTEGER: return new IntegerValue(bigInt(a).abs());
            case DECIMAL: return new DecimalValue(big(a).abs());
            // Doubles and complex numbers alike become a double magnitude through hypot.
            default: return new DoubleValue(Math.hypot(re(a), im(a)));
        }
    }

    /** n! exactly for a whole n from 0 to 9999; NaN otherwise. */
    public static Value factorial(Value a) {
        // simplify turns a whole decimal such as 5.0 into 5, which gives 120, but a double, even
        // 5.0, always gives NaN. A bitLength below 14 allows n up to 16383, and both 0 and 1 give
        // 1.
        Value s = simplify(a, null);
        if (s instanceof IntegerValue && bigInt(s).signum() >= 0 && bigInt(s).bitLength() < 14) {
            BigInteger r = BigInteger.ONE;
            for (int i = bigInt(s).intValue(); i > 1; i--)
                r = r.multiply(BigInteger.valueOf(i));
            return new IntegerValue(r);
        }
        return new DoubleValue(Double.NaN);
    }

    /** Compares real numbers; unequal complex numbers compare as greater (they have no order). */
    public static int compare(Value a, Value b) {
        int k = Math.max(kind(a), kind(b));
        // Exact kinds compare by value, so the integer 2 equals the decimal 2.00.
        if (k <= DECIMAL)
            return big(a).compareTo(big(b));
        // If either operand has a nonzero imaginary part, the result is 0 when both parts match
        // and 1 otherwise.
        if (k == COMPLEX && (im(a) != 0 || im(b) != 0))
            return re(a) == re(b) && im(a) == im(b) ? 0 : 1;
        // Double.compare ranks NaN above every number, so a NaN is never equal to zero.
        return Double.compare(re(a), re(b));
    }

    public static boolean isTrue(Value a) {
        // Nonzero means true, so a NaN counts as true.
        return compare(a, new IntegerValue(0)) != 0;
    }
}
