/*
 * Unit tests for ExpressionParser, run against an EvalContext built on a GraphConstants that tests
 * change in place. A changed setting therefore applies to every later calc in the same test. calc
 * returns the formatted text, value returns the Value to check its subtype, and fails asserts the
 * EvalException message. JUnit creates a new instance for each test, so each test gets fresh
 * settings and a fresh context. A cancel or a user definition only affects the test that makes it.
 */
package vb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.RoundingMode;

import org.junit.Test;

import core.EvalContext;
import eval.EvalException;
import paging.GraphConstants;
import paging.GraphConstants.ComplexMode;
import paging.GraphConstants.NumberStyle;
import paging.GraphConstants.TrigMode;
import parser.Parser;
import sb.DecimalValue;
import sb.DoubleValue;
import sb.IntegerValue;
import sb.Value;
import ub.NumberFormatter;

public class ExpressionParserTest {
    /**
     * ctx keeps this settings object, so setters such as setAngleMode apply to later calculations
     * without rebuilding ctx.
     */
    private final GraphConstants settings = new GraphConstants();
    private final EvalContext ctx = new EvalContext(settings);

    private String calc(String text) {
        return new ExpressionParser(ctx).calculate(text);
    }

    private Value value(String text) {
        ExpressionParser parser = new ExpressionParser(ctx);
        // Parsing and evaluating separately skips formatting, so the exact Value subtype (integer,
        // decimal or double) can be asserted.
        return parser.evaluate(parser.parse(text));
    }

    private void fails(String text, String message) {
        try {
            calc(text);
            // fail throws an AssertionError rather than an EvalException, so it is not caught
            // below and fails the test when no error occurs.
            fail(text);
        } catch (EvalException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void precedenceAndPrinting() {
        assertEquals("14", calc("2+3*4"));
        assertEquals("-8", calc("-2^3"));
        // 64 is (2^3)^2, so ^ groups from the left here; grouping from the right would give 2^9 =
        // 512.
        assertEquals("64", calc("2^3^2"));
        assertEquals("1", calc("2-3+2"));
        assertEquals("120", calc("5!"));
        // The × sign is accepted as multiplication and printed back as *, with the parenthesised
        // sum kept.
        assertEquals("2*(x+1)", new ExpressionParser(ctx).parse("2 × (x+1)").toText(true));
    }

    @Test
    public void implicitMultiplication() {
        ctx.set("x", new IntegerValue(3));
        ctx.set("y", new IntegerValue(4));
        assertEquals("6", calc("2x"));
        // With x=3 and y=4, "xy" is read as x*y = 12 rather than as one unknown name.
        assertEquals("12", calc("xy"));
        assertEquals("15", calc("x(x+2)"));
        ExpressionParser parser = new ExpressionParser(ctx);
        assertEquals("sin(x)", parser.parse("sin x").toText(true));
        // An argument without parentheses takes in the implicit product 2x but stops at +, so "sin
        // 2x + 1" is sin(2*x)+1. A second function name ends the first argument, as in
        // sin(x)*cos(x).
        assertEquals("sin(2*x)+1", parser.parse("sin 2x + 1").toText(true));
        assertEquals("sin(x*y)", parser.parse("sin(xy)").toText(true));
        assertEquals("sin(x)*cos(x)", parser.parse("sin x cos x").toText(true));
    }

    @Test
    public void exactAndDoubleResults() {
        assertTrue(value("2^10") instanceof IntegerValue);
        assertTrue(value("6/3") instanceof IntegerValue);
        // 0.1+0.2 prints exactly 0.3, and 1/4 is a DecimalValue, so decimal input stays exact.
        // Only sqrt(2) falls back to a double.
        assertEquals("0.3", value("0.1+0.2").toText(true));
        assertTrue(value("1/4") instanceof DecimalValue);
        assertTrue(value("sqrt(16)") instanceof IntegerValue);
        assertTrue(value("sqrt(2)") instanceof DoubleValue);
        assertEquals("0.3333333333333333333333333333333333", value("1/3").toText(true));
        // 1/3 times 3 prints 1, even though 1/3 alone prints a finite run of 3s.
        assertEquals("1", calc("1/3*3"));
    }

    @Test
    public void degreesAndRadians() {
        // The angle mode changes both directions: sin takes degrees, and asin(1) returns 90 rather
        // than π/2.
        settings.setAngleMode(TrigMode.DEGREES);
        assertEquals("0.5", calc("sin(30)"));
        assertEquals("0", calc("cos 90"));
        assertEquals("90", calc("asin(1)"));
        settings.setAngleMode(TrigMode.RADIANS);
        assertEquals("1", calc("sin(pi/2)"));
        assertEquals("0", calc("sin π"));
    }

    @Test
    public void complexModes() {
        // Complex results are on by default: sqrt(-4) is 2i, and (1+i)(1-i) = 1 - i² = 2.
        assertEquals("2i", calc("sqrt(-4)"));
        assertEquals("2", calc("(1+i)(1-i)"));
        assertEquals("3-4i", calc("(2-i)^2"));
        settings.setComplexNumbers(ComplexMode.POLAR);
        settings.setAngleMode(TrigMode.DEGREES);
        // In polar mode with degrees, 2i prints as magnitude 2 at angle 90°.
        assertEquals("2∠90°", calc("2i"));
        settings.setComplexNumbers(ComplexMode.RECT);
        settings.setAngleMode(TrigMode.RADIANS);
        // e^(iπ) prints as exactly -1, with no leftover imaginary part shown.
        assertEquals("-1", calc("e^(iπ)"));
    }

    @Test
    public void numberStyles() {
        // AUTO, BINARY, DECIMAL, ENGINEERING, HEXADECIMAL, OCTAL, SCIENTIFIC
        String[] whole = {"255", "0b11111111", "255", "255", "0xFF", "0o377", "2.55E2"};
        // Both arrays are indexed by ordinal, so they must follow NumberStyle's declaration order
        // as listed above. Reordering the enum shifts every expectation.
        String[] fraction = {"1234.5", "1234.5", "1234.5", "1.2345E3", "1234.5", "1234.5", "1.2345E3"};
        for (NumberStyle style : NumberStyle.values()) {
            settings.setNumberStyle(style);
            assertEquals(style.name(), whole[style.ordinal()], calc("255"));
            assertEquals(style.name(), fraction[style.ordinal()], calc("1234.5"));
        }
        settings.setNumberStyle(NumberStyle.ENGINEERING);
        // Engineering style keeps the exponent a multiple of 3: 0.0123 = 12.3×10^-3.
        assertEquals("12.3E-3", calc("0.0123"));
        settings.setNumberStyle(NumberStyle.AUTO);
        // In AUTO style, 1E20 is printed with an exponent, and the hex literal 0xFF is read as
        // input and printed as 255.
        assertEquals("1E20", calc("1E20*1.0"));
        assertEquals("255", calc("0xFF"));
        assertEquals(NumberStyle.SCIENTIFIC, NumberStyle.parse("scientific"));
        assertEquals(TrigMode.DEGREES, TrigMode.parse("degrees"));
        assertEquals("3.142", NumberFormatter.format(Math.PI, 5));
        assertEquals("1.2E8", NumberFormatter.format(123456789, 5));
    }

    @Test
    public void rounding() {
        GraphConstants.FormatOptions o = settings.getFormatOptions();
        // Without rounding, 2/3 prints as 0.666666666666667.
        assertEquals("0.666666666666667", calc("2/3"));
        o.roundingEnabled = true;
        o.roundingPrecision = 3;
        // getFormatOptions hands back the options calc uses, so changing its fields in place
        // changes the next result: 3 significant digits give 0.667.
        assertEquals("0.667", calc("2/3"));
        o.roundingMode = RoundingMode.DOWN;
        o.roundingDecimal = 2;
        // With RoundingMode.DOWN and roundingDecimal 2, the result is cut to 0.66 instead of being
        // rounded up.
        assertEquals("0.66", calc("2/3"));
        o.groupingSeparator = ",";
        // The grouping separator splits the whole part in threes: 1,234,567.
        assertEquals("1,234,567", calc("1234567"));
    }

    @Test
    public void lists() {
        // A scalar applies to every element, two lists combine element by element, and a
        // comparison gives 1 or 0 per element ([1<2, 3<2] → [1,0]).
        assertEquals("[2,4,6]", calc("[1,2,3]*2"));
        assertEquals("[4,6]", calc("[1,2]+[3,4]"));
        assertEquals("[1,0]", calc("[1,3]<2"));
        fails("[1,2]+[1,2,3]", "Lists differ in size");
    }

    @Test
    public void comparisonsAndLogic() {
        // Comparisons and logic return 1 for true and 0 for false.
        assertEquals("0", calc("1<2 and 2<1"));
        assertEquals("1", calc("1<2 or 2<1"));
        assertEquals("1", calc("2≥2"));
    }

    @Test
    public void userConstantsAndFunctions() {
        ctx.defineConstant("a", "2");
        ctx.defineConstant("a_1", "10");
        ctx.defineFunction("f", "x, y", "x^2+a*y");
        // f(3,1) = 3^2 + a*1 = 9 + 2 = 11, and a+f(1,2) = 2 + 1 + 4 = 7.
        assertEquals("11", calc("f(3,1)"));
        assertEquals("7", calc("a+f(1,2)"));
        // a_1 is a separate name from a, so 2a_1 = 2*10 = 20.
        assertEquals("20", calc("2a_1"));
        EvalContext child = new EvalContext(ctx, new GraphConstants());
        // A child context built on ctx sees the parent's f and a: f(0,a) = 0 + 2*2 = 4.
        assertEquals("4", new ExpressionParser(child).calculate("f(0,a)"));
        // Calls are checked against the declared parameter count, so f with one argument fails.
        fails("f(1)", "Wrong number of arguments: f");
    }

    @Test
    public void errors() {
        fails("2+", "Syntax error: incomplete expression");
        fails("(1+2", "Syntax error: incomplete expression");
        fails("2+)", "Syntax error at ')'");
        fails("foo+1", "Unknown name: foo");
        fails("1/0", "Division by zero");
        fails("sin(1,2)", "Wrong number of arguments: sin");
        // After cancel, even a valid expression fails with "Cancelled", so this check has to come
        // last in the test.
        ctx.cancel();
        fails("1+1", "Cancelled");
    }

    @Test
    public void numberFieldParser() {
        assertEquals(2 * Math.PI, ((DoubleValue) new Parser(new GraphConstants()).parse("2pi")).getValue(), 1e-12);
        // Parser returns a Value for "2pi" (2π) and null for incomplete input, instead of throwing
        // the way ExpressionParser.calculate does.
        assertNull(new Parser(new GraphConstants()).parse("2+"));
    }
}
