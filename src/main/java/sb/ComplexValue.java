/*
 * An immutable complex number that reads as a real only when its imaginary part is exactly zero;
 * otherwise doubleValue gives NaN.
 */
package sb;

/** A complex number re + im·i, computed in doubles. */
public final class ComplexValue extends NumericValue {
    private final double re, im;

    public ComplexValue(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double getRe() {
        return re;
    }

    public double getIm() {
        return im;
    }

    public double doubleValue() {
        return im == 0 ? re : Double.NaN;
    }

    public int precedence() {
        return re == 0 ? 110 : 100;
    }

    /**
     * Each part is printed as a DoubleValue: (1, 2) gives "1+2i", (1, -2) gives "1-2i", (0, 3)
     * gives "3i" and (0, 0) gives "0".
     */
    public String toText(boolean plain) {
        String i = new DoubleValue(im).toText(plain) + "i";
        if (re == 0)
            return im == 0 ? "0" : i;
        String r = new DoubleValue(re).toText(plain);
        return im == 0 ? r : r + (im > 0 ? "+" : "") + i;
    }
}
