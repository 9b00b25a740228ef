/*
 * Parses user text by recursive descent. parse resets the cursor and descends through the or, and,
 * comparison, sum, product, unary, power, postfix and primary levels, each looping over its own
 * operators so they group to the left. The text and pos fields are the shared state of one parse,
 * so an instance must not parse two texts at once. A word counts as a name when it is a fixed
 * variable, a parameter, a standard constant or something the context defines.
 */
package vb;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.EvalContext;
import core.Expression;
import eval.EvalException;
import info.ExprInfo;
import info.FunctionInfo;
import info.UnaryInfo;
import list.ListExpression;
import sb.DecimalValue;
import sb.IntegerValue;
import sb.Value;
import ub.NumberFormatter;
import value.StringNode;
import value.ValueCall;

/**
 * Reads what a user types into an expression tree: numbers (2, 2.5, 1E-3, 0x1F, 0b101, 0o17),
 * + − × ÷ ^ (left to right), postfix !, parentheses, unary minus, implicit multiplication ("2x",
 * "xy", "sin x", "x(x+1)"), comparisons (= ≠ < ≤ > ≥), and / or, lists [a,b], functions
 * (standard and the context's user ones), constants pi π e i, variables x y t θ and the
 * context's names. Unknown names fail when evaluated.
 */
public class ExpressionParser {
    private static final List<String> VARIABLES = Arrays.asList("x", "y", "t", "θ");

    private final EvalContext ctx;
    private final List<String> params;
    private String text;
    /**
     * Index of the next unread character of text; every token method advances it past what it
     * consumes.
     */
    private int pos;

    public ExpressionParser(EvalContext ctx) {
        this(ctx, new String[0]);
    }

    /** A parser for a function body, whose parameters are names too. */
    public ExpressionParser(EvalContext ctx, String[] params) {
        this.ctx = ctx;
        this.params = Arrays.asList(params);
    }

    /**
     * Blank text is rejected up front. After the full expression, anything still unread is an
     * error at its first character, so "2)" fails at ')'.
     */
    public Expression parse(String text) throws EvalException {
        this.text = text;
        pos = 0;
        if (!more())
            throw new EvalException("Syntax error: empty expression");
        Expression e = parseOr();
        if (more())
            throw error();
        return e;
    }

    /** Evaluates a single-valued expression in the parser's context to a value. */
    public Value evaluate(Expression expression) throws EvalException {
        return EvalContext.asValue(expression.evaluate(ctx));
    }

    /** Parses, evaluates and formats text by the context's settings. */
    public String calculate(String text) throws EvalException {
        return NumberFormatter.format(parse(text).evaluate(ctx), ctx.getSettings());
    }

    private EvalException error() {
        return new EvalException(more() ? "Syntax error at '" + text.charAt(pos) + "'" : "Syntax error: incomplete expression");
    }

    /**
     * Skips whitespace as a side effect, so once it returns true, text.charAt(pos) is never a
     * space.
     */
    private boolean more() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos < text.length();
    }

    /**
     * Tries the symbols in the given order and consumes the first match, so callers list a longer
     * symbol before its prefix.
     */
    private boolean sym(String... symbols) {
        if (!more())
            return false;
        for (String s : symbols) {
            if (text.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
        }
        return false;
    }

    /**
     * The keyword must not run into a further letter, so "order" is not read as "or"; a digit or
     * symbol may follow it.
     */
    private boolean word(String w) {
        if (more() && text.startsWith(w, pos)
                && (pos + w.length() == text.length() || !Character.isLetter(text.charAt(pos + w.length())))) {
            pos += w.length();
            return true;
        }
        return false;
    }

    private Expression parseOr() {
        Expression e = parseAnd();
        while (word("or") || sym("||", "∨"))
            e = ExprInfo.OR.combine(e, parseAnd());
        return e;
    }

    private Expression parseAnd() {
        Expression e = parseComparison();
        while (word("and") || sym("&&", "∧"))
            e = ExprInfo.AND.combine(e, parseComparison());
        return e;
    }

    private Expression parseComparison() {
        Expression e = parseSum();
        while (true) {
            // "<=" and "<>" are tried before "<", and "==" before "=", so the two-character forms
            // win. Comparisons chain to the left: "a<b<c" is (a<b)<c.
            ExprInfo op = sym("<=", "≤") ? ExprInfo.LESS_EQUAL : sym(">=", "≥") ? ExprInfo.GREATER_EQUAL
                    : sym("!=", "≠", "<>") ? ExprInfo.NOT_EQUAL : sym("==", "=") ? ExprInfo.EQUAL
                    : sym("<") ? ExprInfo.LESS : sym(">") ? ExprInfo.GREATER : null;
            if (op == null)
                return e;
            e = op.combine(e, parseSum());
        }
    }

    private Expression parseSum() {
        Expression e = parseProduct();
        while (true) {
            if (sym("+"))
                e = ExprInfo.PLUS.combine(e, parseProduct());
            else if (sym("-", "−"))
                e = ExprInfo.MINUS.combine(e, parseProduct());
            else
                return e;
        }
    }

    /**
     * Implicit multiplication shares the level of × and ÷ and groups left with them, so "1/2x" is
     * (1/2)·x. Its factor comes from parsePower and never starts with a sign, so "x -1" stays a
     * subtraction.
     */
    private Expression parseProduct() {
        Expression e = parseUnary();
        while (true) {
            if (sym("*", "×", "·"))
                e = ExprInfo.TIMES.combine(e, parseUnary());
            else if (sym("/", "÷"))
                e = ExprInfo.DIVIDE.combine(e, parseUnary());
            else if (implicit())
                e = ExprInfo.TIMES.combine(e, parsePower());
            else
                return e;
        }
    }

    /**
     * Negation sits below ^, so "-2^2" is -(2^2) = -4; a leading plus is simply dropped.
     */
    private Expression parseUnary() {
        if (sym("-", "−"))
            return UnaryInfo.NEGATE.combine(parseUnary());
        sym("+");
        return parsePower();
    }

    private Expression parsePower() {
        Expression e = parsePostfix();
        // The loop groups ^ to the left: "2^3^2" is (2^3)^2 = 64.
        while (sym("^"))
            e = ExprInfo.POWER.combine(e, parseExponent());
        return e;
    }

    /**
     * Lets an exponent carry its own signs, as in "2^-1", while binding only a postfix term:
     * "2^3!" is 2^(3!).
     */
    private Expression parseExponent() {
        if (sym("-", "−"))
            return UnaryInfo.NEGATE.combine(parseExponent());
        return parsePostfix();
    }

    private Expression parsePostfix() {
        Expression e = parsePrimary();
        while (sym("!"))
            e = UnaryInfo.FACTORIAL.combine(e);
        return e;
    }

    /** Whether a factor follows directly, multiplying what came before. */
    private boolean implicit() {
        if (!more())
            return false;
        char c = text.charAt(pos);
        return (Character.isLetterOrDigit(c) || c == '.' || c == '(' || c == '√' || c == '∛')
                && !text.startsWith("and", pos) && !text.startsWith("or", pos);
    }

    private Expression parsePrimary() {
        if (!more())
            throw error();
        char c = text.charAt(pos);
        if (Character.isDigit(c) || c == '.')
            return parseNumber();
        if (sym("(")) {
            Expression e = parseOr();
            if (!sym(")"))
                throw error();
            return e;
        }
        if (sym("[")) {
            List items = new ArrayList();
            if (!sym("]")) {
                do
                    items.add(parseOr());
                while (sym(","));
                if (!sym("]"))
                    throw error();
            }
            return new ListExpression(items);
        }
        // The root signs take their operand like a function name without parentheses, so "√2x" is
        // sqrt(2x).
        if (sym("√"))
            return call("sqrt");
        if (sym("∛"))
            return call("cbrt");
        if (!Character.isLetter(c))
            throw error();
        // Letters are read first. Digits and underscores extend the word only when the longer word
        // is itself a name: with "a1" defined it is one name, otherwise "a" is read and the "1"
        // multiplies it.
        int start = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos)))
            pos++;
        int end = pos;
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
            end++;
        String name = text.substring(start, end);
        if (end > pos && isName(name))
            pos = end;
        else
            name = text.substring(start, pos);
        // Takes the longest known prefix and leaves the rest for implicit multiplication. If no
        // prefix is known, the whole word stays, either to fail when evaluated or to become a
        // call.
        if (!isName(name)) {
            // Split an unknown word into known names: "xy" is x·y, "sinx" is sin x.
            for (int n = name.length() - 1; n > 0; n--) {
                if (isName(name.substring(0, n))) {
                    name = name.substring(0, n);
                    pos = start + n;
                    break;
                }
            }
        }
        // A context function always becomes a call; an unknown word becomes one only when '('
        // follows. So "f(2)" with f undefined parses and then fails at evaluation, while a known
        // non-function before '(' multiplies, as in "x(x+1)".
        if (ctx.getFunction(name) != null || (!isName(name) && more() && text.charAt(pos) == '('))
            return call(name);
        return new StringNode(name, null);
    }

    private boolean isName(String name) {
        return VARIABLES.contains(name) || params.contains(name) || FunctionInfo.constant(name) != null
                || ctx.isDefined(name) || ctx.getFunction(name) != null;
    }

    /** name(args), or name followed by a factor without parentheses: "sin 2x" is sin(2x). */
    private Expression call(String name) {
        List args = new ArrayList();
        if (sym("(")) {
            if (!sym(")")) {
                do
                    args.add(parseOr());
                while (sym(","));
                if (!sym(")"))
                    throw error();
            }
        } else {
            // Without parentheses, the single argument is a power term, optionally negated, times
            // the implicit factors that follow until another function name starts. So "sin x cos
            // x" is sin(x)·cos(x).
            Expression e = sym("-", "−") ? UnaryInfo.NEGATE.combine(parsePower()) : parsePower();
            while (implicit() && !functionFollows())
                e = ExprInfo.TIMES.combine(e, parsePower());
            args.add(e);
        }
        // The info may be null for an unknown name; the call looks its function up again when
        // evaluated.
        return new ValueCall(name, args, ctx.getFunction(name));
    }

    /**
     * Tries each prefix of the letter run, longest first, so "cosx" counts as a function start;
     * with no letters, only a root sign does.
     */
    private boolean functionFollows() {
        int end = pos;
        while (end < text.length() && Character.isLetter(text.charAt(end)))
            end++;
        for (int n = end; n > pos; n--)
            if (ctx.getFunction(text.substring(pos, n)) != null)
                return true;
        return end == pos && (text.charAt(pos) == '√' || text.charAt(pos) == '∛');
    }

    private Expression parseNumber() {
        int start = pos;
        if (text.startsWith("0x", pos) || text.startsWith("0b", pos) || text.startsWith("0o", pos)) {
            // The prefix letter picks the radix, so "0x1F" is 31 and "0b101" is 5; only lower-case
            // prefixes are recognised, and a prefix with no digits is an error.
            int radix = text.charAt(pos + 1) == 'x' ? 16 : text.charAt(pos + 1) == 'b' ? 2 : 8;
            pos += 2;
            while (pos < text.length() && Character.digit(text.charAt(pos), radix) >= 0)
                pos++;
            if (pos == start + 2)
                throw error();
            return new IntegerValue(new BigInteger(text.substring(start + 2, pos), radix));
        }
        // Takes digits and points greedily; a malformed run such as "1.2.3" or a lone '.' is
        // rejected by BigDecimal below.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
            pos++;
        // Only an upper-case E followed by digits, after an optional sign, makes an exponent, so
        // "1E-3" is 0.001. Otherwise the E is left for the next token.
        if (pos + 1 < text.length() && text.charAt(pos) == 'E') {
            int e = pos + 1;
            if (text.charAt(e) == '+' || text.charAt(e) == '-')
                e++;
            if (e < text.length() && Character.isDigit(text.charAt(e))) {
                pos = e;
                while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                    pos++;
            }
        }
        String number = text.substring(start, pos);
        try {
            // Plain digits give an exact integer, while a point or an exponent gives a decimal, so
            // "1E3" is a decimal.
            if (number.matches("\\d+"))
                return new IntegerValue(new BigInteger(number));
            return new DecimalValue(new BigDecimal(number));
        } catch (NumberFormatException e) {
            throw new EvalException("Syntax error: " + number);
        }
    }
}
