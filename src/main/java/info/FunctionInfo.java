/*
 * Standard functions are registered once by name in a static map when the class loads, each as a
 * lambda over Values. User functions keep their parameter names and a body expression. call first
 * checks the argument count, then runs the lambda, or, for a user function, binds each parameter
 * in a new EvalContext built from the caller's and evaluates the body there. Trigonometric
 * functions read the angle unit from the context settings on every call. Every function has
 * precedence 170, kind BINARY and no operation.
 */
package info;

import java.util.HashMap;
import java.util.Map;

import core.EvalContext;
import core.Expression;
import eval.EvalException;
import paging.GraphConstants;
import sb.ComplexValue;
import sb.DoubleValue;
import sb.IntegerValue;
import sb.NumericOps;
import sb.Value;

/**
 * A function: a standard one computed in Java, or a user one with parameter names and a body.
 */
public class FunctionInfo extends ExprInfo {
    public interface Body {
        Value apply(Value[] args, EvalContext ctx);
    }

    /**
     * Filled only by the static block and read afterwards. standard returns null for names not
     * registered here.
     */
    private static final Map<String, FunctionInfo> STANDARD = new HashMap<>();

    public final String name;
    public final int minArgs, maxArgs;
    private final Body body;
    private final String[] params;
    private final Expression expression;

    private FunctionInfo(String name, int minArgs, int maxArgs, Body body) {
        super(name, 170, Kind.BINARY, null);
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.body = body;
        this.params = null;
        this.expression = null;
    }

    /** A user function name(params) = expression. */
    public FunctionInfo(String name, String[] params, Expression expression) {
        super(name, 170, Kind.BINARY, null);
        this.name = name;
        // A user function takes exactly as many arguments as it has parameters.
        this.minArgs = this.maxArgs = params.length;
        this.body = null;
        this.params = params;
        this.expression = expression;
    }

    public static FunctionInfo standard(String name) {
        return STANDARD.get(name);
    }

    public Value call(Value[] args, EvalContext ctx) {
        // Example: logb called with one argument throws EvalException, because it needs exactly 2.
        if (args.length < minArgs || args.length > maxArgs)
            throw new EvalException("Wrong number of arguments: " + name);
        if (body != null)
            return body.apply(args, ctx);
        EvalContext local = new EvalContext(ctx);
        // Parameters are set on local, not on ctx, so the caller's context keeps its own values
        // for those names.
        for (int i = 0; i < params.length; i++)
            local.set(params[i], args[i]);
        return EvalContext.asValue(expression.evaluate(local));
    }

    private static void real(String name, java.util.function.DoubleUnaryOperator f) {
        STANDARD.put(name, new FunctionInfo(name, 1, 1,
                (a, c) -> new DoubleValue(f.applyAsDouble(NumericOps.toDouble(a[0])))));
    }

    /** Trigonometric: the argument is in the context's angle unit. */
    private static void trig(String name, java.util.function.DoubleUnaryOperator f) {
        STANDARD.put(name, new FunctionInfo(name, 1, 1, (a, c) -> {
            double x = NumericOps.toDouble(a[0]);
            // In degrees the angle is reduced by 360 before conversion. Example: sin(390) takes
            // 390 % 360 = 30, which is π/6, giving 0.5.
            if (degrees(c))
                x = Math.toRadians(x % 360);
            double r = f.applyAsDouble(x);
            // Results smaller than 1e-15 in magnitude become 0, so sin(180) in degrees gives
            // exactly 0 rather than a tiny remainder.
            return new DoubleValue(Math.abs(r) < 1e-15 ? 0 : r);
        }));
    }

    /** Inverse trigonometric: the result is in the context's angle unit. */
    private static void arc(String name, java.util.function.DoubleUnaryOperator f) {
        STANDARD.put(name, new FunctionInfo(name, 1, 1, (a, c) -> {
            double r = f.applyAsDouble(NumericOps.toDouble(a[0]));
            // Example: atan(1) is π/4, which is returned as 45 in degrees mode.
            return new DoubleValue(degrees(c) ? Math.toDegrees(r) : r);
        }));
    }

    private static boolean degrees(EvalContext c) {
        return c.getSettings().getTrigMode() == GraphConstants.TrigMode.DEGREES;
    }

    private static double log(double x) {
        return Math.log(x);
    }

    static {
        trig("sin", Math::sin);
        trig("cos", Math::cos);
        trig("tan", Math::tan);
        arc("asin", Math::asin);
        arc("acos", Math::acos);
        arc("atan", Math::atan);
        real("sinh", Math::sinh);
        real("cosh", Math::cosh);
        real("tanh", Math::tanh);
        real("asinh", x -> log(x + Math.sqrt(x * x + 1)));
        // acosh gives NaN for x below 1, where the square root is of a negative number. atanh is
        // real only for |x| < 1.
        real("acosh", x -> log(x + Math.sqrt(x * x - 1)));
        real("atanh", x -> 0.5 * log((1 + x) / (1 - x)));
        real("cbrt", Math::cbrt);
        real("exp", Math::exp);
        // "log" is base 10. The natural logarithm is "ln", computed through NumericOps.ln.
        real("log", Math::log10);
        real("log2", x -> log(x) / log(2));
        STANDARD.put("ln", new FunctionInfo("ln", 1, 1, (a, c) -> NumericOps.ln(a[0])));
        STANDARD.put("logb", new FunctionInfo("logb", 2, 2,
                (a, c) -> new DoubleValue(log(NumericOps.toDouble(a[0])) / log(NumericOps.toDouble(a[1])))));
        STANDARD.put("sqrt", new FunctionInfo("sqrt", 1, 1, (a, c) -> NumericOps.sqrt(a[0])));
        STANDARD.put("root", new FunctionInfo("root", 2, 2, (a, c) -> {
            double x = NumericOps.toDouble(a[0]), n = NumericOps.toDouble(a[1]);
            // Example: root(-8,3) has n % 2 == 1 and gives -(8^(1/3)) = -2. Even, non-integer and
            // negative n fail that test, because -3 % 2 is -1, and fall through to x^(1/n).
            if (x < 0 && n % 2 == 1)
                return new DoubleValue(-Math.pow(-x, 1 / n));
            return NumericOps.power(a[0], NumericOps.divide(new IntegerValue(1), a[1]));
        }));
        STANDARD.put("abs", new FunctionInfo("abs", 1, 1, (a, c) -> NumericOps.abs(a[0])));
        STANDARD.put("factorial", new FunctionInfo("factorial", 1, 1, (a, c) -> NumericOps.factorial(a[0])));
    }

    /** The standard constants: pi (π), e and i; null for other names. */
    public static Value constant(String name) {
        // name must not be null, since a switch on a null String throws NullPointerException.
        switch (name) {
            case "pi":
            case "π": return new DoubleValue(Math.PI);
            case "e": return new DoubleValue(Math.E);
            case "i": return new ComplexValue(0, 1);
            default: return null;
        }
    }
}
