/*
 * Turns numbers into display text. format(EvalResult, settings) takes the style, complex form and
 * rounding from the settings, works through lists item by item and complex values part by part,
 * rounds decimals and doubles, and hands each real to real, which picks a radix, scientific,
 * engineering or plain form and inserts grouping. format(double, int) instead retries with fewer
 * significant digits until the text fits a width. Only that width form and formatNumber swap in
 * the locale's decimal separator.
 */
package ub;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.List;

import core.EvalResult;
import list.ListExpression;
import paging.GraphConstants;
import paging.GraphConstants.FormatOptions;
import paging.GraphConstants.NumberStyle;
import sb.ComplexValue;
import sb.DecimalValue;
import sb.DoubleValue;
import sb.IntegerValue;

/**
 * Number text: results by number style, rounding and grouping; table numbers in a given width;
 * the locale's decimal separator.
 */
public final class NumberFormatter {
    /** The decimal separator shown (the locale's). */
    public static char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    /** The value of the "dot" grouping separator option. */
    public static final char dotSeparator = '.';

    private NumberFormatter() {
    }

    /** Puts the shown decimal separator in place of '.'. */
    public static String localize(String text) {
        return text.replace('.', decimalSeparator);
    }

    public static String formatNumber(String text) {
        return localize(text);
    }

    /** x in at most maxDigits characters, with fewer significant digits or an exponent where needed. */
    public static String format(double x, int maxDigits) {
        if (Double.isNaN(x) || Double.isInfinite(x))
            return Double.isNaN(x) ? "NaN" : x > 0 ? "∞" : "-∞";
        BigDecimal d = BigDecimal.valueOf(x);
        String s = null;
        // Precision starts at maxDigits, held to 1..17, and drops by one each pass: 3.14159 in 4
        // characters gives 3.142 (5 long), then 3.14.
        for (int p = Math.min(Math.max(maxDigits, 1), 17); p > 0; p--) {
            BigDecimal r = d.round(new MathContext(p)).stripTrailingZeros();
            // Each precision tries AUTO, then SCIENTIFIC: 123456 in 4 characters first fits at one
            // digit, as 1E5.
            for (NumberStyle style : new NumberStyle[] {NumberStyle.AUTO, NumberStyle.SCIENTIFIC}) {
                s = real(r, false, style, null);
                if (s.length() <= maxDigits)
                    return localize(s);
            }
        }
        // When nothing fits, the last try, the one-digit SCIENTIFIC text, is returned even though
        // it is too long.
        return localize(s);
    }

    /** A result (value or list) by the settings' number style, complex form and rounding. */
    public static String format(EvalResult result, GraphConstants settings) {
        // Items use the same settings, nested lists included, and are joined as [1,2.5] without
        // spaces.
        if (result instanceof ListExpression) {
            StringBuilder builder = new StringBuilder("[");
            List items = ((ListExpression) result).getItems();
            for (int i = 0; i < items.size(); i++)
                builder.append(i > 0 ? "," : "").append(format((EvalResult) items.get(i), settings));
            return builder.append("]").toString();
        }
        FormatOptions o = settings.getFormatOptions();
        NumberStyle style = settings.getNumberStyle();
        if (result instanceof ComplexValue) {
            double re = ((ComplexValue) result).getRe(), im = ((ComplexValue) result).getIm();
            // A part below the precision shown is rounding noise: e^(iπ) shows as -1.
            double noise = Math.hypot(re, im) * 1e-15;
            re = Math.abs(re) < noise ? 0 : re;
            im = Math.abs(im) < noise ? 0 : im;
            if (im == 0)
                return format(new DoubleValue(re), settings);
            if (settings.getComplexMode() == GraphConstants.ComplexMode.POLAR) {
                double t = Math.atan2(im, re);
                boolean deg = settings.getTrigMode() == GraphConstants.TrigMode.DEGREES;
                return format(new DoubleValue(Math.hypot(re, im)), settings) + "∠"
                        + format(new DoubleValue(deg ? Math.toDegrees(t) : t), settings) + (deg ? "°" : "");
            }
            // An imaginary part of exactly 1 or -1 shows as i or -i; a negative part brings its
            // own minus, so a plus goes only before a non-negative one, and a zero real part is
            // left out.
            String i = (im == 1 ? "" : im == -1 ? "-" : format(new DoubleValue(im), settings)) + "i";
            return re == 0 ? i : format(new DoubleValue(re), settings) + (i.startsWith("-") ? "" : "+") + i;
        }
        // Integers skip rounding and are passed with integer=true, so AUTO never makes them
        // scientific and the radix styles always apply.
        if (result instanceof IntegerValue)
            return real(new BigDecimal(((IntegerValue) result).getValue()), true, style, o);
        BigDecimal x;
        if (result instanceof DecimalValue) {
            x = ((DecimalValue) result).getValue();
        } else if (result instanceof DoubleValue) {
            double d = ((DoubleValue) result).getValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
                return format(d, 3);
            x = BigDecimal.valueOf(d);
        } else {
            return result.toText(false);
        }
        RoundingMode mode = o.roundingEnabled ? o.roundingMode : RoundingMode.HALF_UP;
        // Without rounding enabled, 15 significant digits half up still hide double noise:
        // 0.30000000000000004 becomes 0.3 when no decimal count is fixed.
        x = x.round(new MathContext(o.roundingEnabled ? o.roundingPrecision : 15, mode));
        // A roundingDecimal below 17 fixes the number of decimals, padding with zeros (0.5 at 2
        // gives 0.50); otherwise trailing zeros are dropped.
        x = o.roundingDecimal < 17 ? x.setScale(o.roundingDecimal, mode) : x.stripTrailingZeros();
        return real(x, false, style, o);
    }

    private static String real(BigDecimal x, boolean integer, NumberStyle style, FormatOptions o) {
        int radix = style == NumberStyle.BINARY ? 2 : style == NumberStyle.OCTAL ? 8
                : style == NumberStyle.HEXADECIMAL ? 16 : 10;
        // Only whole values get a radix form; 2.5 in hex falls through to decimal text.
        if (radix != 10 && (integer || x.stripTrailingZeros().scale() <= 0)) {
            String digits = x.toBigInteger().abs().toString(radix).toUpperCase();
            return (x.signum() < 0 ? "-" : "") + (radix == 2 ? "0b" : radix == 8 ? "0o" : "0x") + digits;
        }
        // exp is the power of ten of the leading digit: 0.00123 has precision 3 and scale 5, so
        // exp is -3.
        int exp = x.signum() == 0 ? 0 : x.precision() - x.scale() - 1;
        boolean sci = style == NumberStyle.SCIENTIFIC || style == NumberStyle.ENGINEERING
                || (style != NumberStyle.DECIMAL && !integer && x.signum() != 0 && (exp < -6 || exp >= 15));
        if (sci && x.signum() != 0) {
            // floorDiv keeps engineering exponents at multiples of 3, rounding down: exp -4 gives
            // -6, and 12345 shows as 12.345E3.
            int e = style == NumberStyle.ENGINEERING ? Math.floorDiv(exp, 3) * 3 : exp;
            String m = x.movePointLeft(e).toPlainString();
            return e == 0 ? m : m + "E" + e;
        }
        String s = x.toPlainString();
        if (o == null || o.groupingSeparator.isEmpty())
            return s;
        int start = s.startsWith("-") ? 1 : 0, end = s.indexOf('.') < 0 ? s.length() : s.indexOf('.');
        StringBuilder builder = new StringBuilder(s);
        // Inserting from the right keeps the earlier indexes valid: -1234567.5 with "," becomes
        // -1,234,567.5.
        for (int i = end - 3; i > start; i -= 3)
            builder.insert(i, o.groupingSeparator);
        return builder.toString();
    }
}
