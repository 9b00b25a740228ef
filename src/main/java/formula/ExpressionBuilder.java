/*
 * Collects text through write, then build parses it by recursive descent into Box, Literal and
 * OperatorNode elements wrapped in a RenderedExpression. Precedence runs relation, sum, unary,
 * product, power, postfix, primary, each level consuming from the shared text and pos; list and
 * the bar case re-enter relation for nested terms. row flattens nested rows, so a + b + c is one
 * row of five children that Box.wrap can break. Each build re-reads all text written so far.
 */
package formula;

import java.util.ArrayList;
import java.util.List;

import sa.WriterOutput;

/**
 * Builds a rendered formula from the text of an expression: numbers, names, operators,
 * fractions (a/b), powers (a^b), roots (sqrt, cbrt, √), function calls, lists and delimiters.
 * Text it cannot read is shown as it is.
 */
public class ExpressionBuilder implements WriterOutput {
    private final Dictionary dictionary;
    private final StringBuilder input = new StringBuilder();
    private String text;
    private int pos;

    public ExpressionBuilder(Dictionary dictionary, Object unused) {
        this.dictionary = dictionary;
    }

    @Override
    public void write(String text) {
        input.append(text);
    }

    public RenderedExpression build() {
        text = input.toString();
        pos = 0;
        List<LegendBase> parts = new ArrayList<>();
        // Each pass parses one relation; a parse that throws is rolled back, and a pass that
        // consumed nothing shows one character as a literal, so the loop always advances. With
        // "2+", the pass throws at the missing operand, so 2 and + come out as plain literals.
        while (skip() < text.length()) {
            int start = pos;
            try {
                parts.add(relation());
            } catch (RuntimeException e) {
                pos = start;
            }
            if (pos == start) {
                parts.add(literal(String.valueOf(text.charAt(pos++))));
            }
        }
        RenderedExpression expression = new RenderedExpression(new IdentityExpression());
        expression.content = row(parts.toArray(new LegendBase[0]));
        return expression;
    }

    private int skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private char peek() {
        return skip() < text.length() ? text.charAt(pos) : 0;
    }

    /**
     * Takes the sign if the text goes on with one of them, and returns how it is shown.
     */
    private String sign(String[] signs, String[] shown) {
        skip();
        for (int i = 0; i < signs.length; i++) {
            if (text.startsWith(signs[i], pos)) {
                pos += signs[i].length();
                return shown[i];
            }
        }
        return null;
    }

    private static final String[] RELATIONS = {"<=", ">=", "!=", "<>", "==", ":=", "->", "=", "<", ">", "\u2264", "\u2265", "\u2260", "\u2248", "\u2192"};
    /**
     * Parallel to RELATIONS by index; "<>" and "!=" both show as the not-equal sign.
     */
    private static final String[] RELATIONS_SHOWN = {"\u2264", "\u2265", "\u2260", "\u2260", "=", ":=", "\u2192", "=", "<", ">", "\u2264", "\u2265", "\u2260", "\u2248", "\u2192"};
    private static final String[] SUMS = {"+", "-", "\u2212", "\u00B1"};
    private static final String[] SUMS_SHOWN = {"+", "\u2212", "\u2212", "\u00B1"};
    private static final String[] PRODUCTS = {"*", "\u00B7", "\u00D7", "\u00F7", "/"};
    private static final String[] PRODUCTS_SHOWN = {"\u00B7", "\u00B7", "\u00D7", "\u00F7", "/"};

    private LegendBase relation() {
        List<LegendBase> parts = new ArrayList<>();
        parts.add(sum());
        String op;
        while ((op = sign(RELATIONS, RELATIONS_SHOWN)) != null) {
            parts.add(operator(op, OperatorNode.OperatorKind.Infix));
            parts.add(sum());
        }
        return row(parts.toArray(new LegendBase[0]));
    }

    private LegendBase sum() {
        List<LegendBase> parts = new ArrayList<>();
        parts.add(unary());
        String op;
        while ((op = sign(SUMS, SUMS_SHOWN)) != null) {
            parts.add(operator(op, OperatorNode.OperatorKind.Infix));
            parts.add(unary());
        }
        return row(parts.toArray(new LegendBase[0]));
    }

    private LegendBase unary() {
        String op = sign(SUMS, SUMS_SHOWN);
        if (op != null) {
            // Repeated signs nest: "--x" gives two prefix minus signs and x, flattened into one
            // row.
            return row(operator(op, OperatorNode.OperatorKind.Prefix), unary());
        }
        return product();
    }

    private LegendBase product() {
        LegendBase left = power();
        while (true) {
            String op = sign(PRODUCTS, PRODUCTS_SHOWN);
            // A slash makes a fraction of everything on its left at this level over the next
            // factor: "a*b/c" is the row a·b over c, and strip drops parentheses around either
            // side.
            if ("/".equals(op)) {
                left = new Box(Box.FRACTION, strip(left), strip(signed()));
            } else if (op != null) {
                left = row(left, operator(op, OperatorNode.OperatorKind.Infix), signed());
            } else if (startsPrimary(peek())) {
                left = row(left, power());
            } else {
                return left;
            }
        }
    }

    /**
     * A factor after a product sign: a power with its own signs.
     */
    private LegendBase signed() {
        String op = sign(SUMS, SUMS_SHOWN);
        return op != null ? row(operator(op, OperatorNode.OperatorKind.Prefix), signed()) : power();
    }

    private LegendBase power() {
        LegendBase base = postfix();
        if (peek() == '^') {
            // The exponent is read with signed, not product, so "x^2y" raises only 2 with y as a
            // further factor, "x^-1" keeps its minus, and "x^2^3" nests to the right.
            pos++;
            return new Box(Box.POWER, base, strip(signed()));
        }
        return base;
    }

    private LegendBase postfix() {
        LegendBase item = primary();
        char c;
        // A '!' directly followed by '=' is left for the relation level, so "n!=1" reads as n not
        // equal to 1.
        while ((c = peek()) == '!' && !text.startsWith("!=", pos) || c == '%' || c == '\u00B0' || c == '\'') {
            pos++;
            item = row(item, operator(String.valueOf(c), OperatorNode.OperatorKind.Postfix));
        }
        return item;
    }

    private static boolean startsPrimary(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '(' || c == '[' || c == '{'
                || c == '"' || c == '\u221A' || c == '\u2026' || c == '\u221E';
    }

    private LegendBase primary() {
        char c = peek();
        int start = pos;
        // Running out of text throws; the exception unwinds to build, which moves pos back to the
        // start of that pass.
        if (pos >= text.length()) {
            throw new IllegalStateException("Missing operand");
        }
        if (Character.isDigit(c) || c == '.') {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // An exponent: E, an optional sign, then digits.
            int e = pos;
            // E counts as an exponent only when digits follow, so "2e" is the number 2 times the
            // name e, while "2e-3" is one number.
            if (e < text.length() && (text.charAt(e) == 'E' || text.charAt(e) == 'e')) {
                e++;
                if (e < text.length() && (text.charAt(e) == '-' || text.charAt(e) == '+')) {
                    e++;
                }
                if (e < text.length() && Character.isDigit(text.charAt(e))) {
                    pos = e;
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                }
            }
            return literal(text.substring(start, pos));
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            String name = text.substring(start, pos);
            // Only a '(' directly after the name makes a call; with a space between, the name and
            // a fenced term are read as two factors.
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                LegendBase args = list(')');
                if ("sqrt".equals(name)) {
                    return new Box(Box.ROOT, args);
                } else if ("cbrt".equals(name)) {
                    // The literal 3 becomes the root's index, which Box draws smaller.
                    return new Box(Box.ROOT, args, literal("3"));
                } else if ("abs".equals(name)) {
                    return fence('|', '|', args);
                }
                return row(literal(symbol(name)), fence('(', ')', args));
            }
            return literal(symbol(name));
        }
        pos++;
        switch (c) {
            case '(':
                return fence('(', ')', list(')'));
            case '[':
                return fence('[', ']', list(']'));
            case '{':
                return fence('{', '}', list('}'));
            case '|': {
                // An absolute value runs to the next bar; if none follows, the fence is still
                // drawn closed.
                LegendBase inner = relation();
                if (peek() == '|') {
                    pos++;
                }
                return fence('|', '|', inner);
            }
            case '\u221A':
                return new Box(Box.ROOT, strip(power()));
            case '"': {
                // A string runs to the next quote, or to the end of an unclosed text, and keeps
                // its quotes in the literal.
                int end = text.indexOf('"', pos);
                pos = end < 0 ? text.length() : end + 1;
                return literal(text.substring(start, pos));
            }
            default:
                return literal(String.valueOf(c));
        }
    }

    /**
     * Items separated by commas or semicolons up to the closing delimiter, which is taken.
     */
    private LegendBase list(char close) {
        List<LegendBase> parts = new ArrayList<>();
        // Commas and semicolons become separator operators, after which Box.wrap may break a line.
        while (peek() != close && pos < text.length()) {
            char c = peek();
            if (c == ',' || c == ';') {
                pos++;
                parts.add(operator(String.valueOf(c), OperatorNode.OperatorKind.Separator));
            } else {
                int start = pos;
                parts.add(relation());
                if (pos == start) {
                    parts.add(literal(String.valueOf(text.charAt(pos++))));
                }
            }
        }
        // The closing delimiter is taken only if present, so an unclosed "(a" still renders as a
        // fenced a.
        if (pos < text.length()) {
            pos++;
        }
        return row(parts.toArray(new LegendBase[0]));
    }

    private String symbol(String name) {
        return dictionary != null ? dictionary.symbol(name) : name;
    }

    private static Literal literal(String text) {
        return new Literal(null, text);
    }

    private static OperatorNode operator(String sign, OperatorNode.OperatorKind kind) {
        return new OperatorNode(null, sign, kind);
    }

    private static Box fence(char open, char close, LegendBase inner) {
        Box box = new Box(Box.FENCE, inner);
        box.open = open;
        box.close = close;
        return box;
    }

    /**
     * Parentheses are not shown around a numerator, denominator or exponent.
     */
    private static LegendBase strip(LegendBase item) {
        if (item instanceof Box) {
            Box box = (Box) item;
            // Empty parentheses have no child and keep their fence.
            if (box.kind == Box.FENCE && box.open == '(' && box.children.size() == 1) {
                return box.children.get(0);
            }
        }
        return item;
    }

    /**
     * A row of the items, with the items of rows among them taken in.
     */
    private static LegendBase row(LegendBase... items) {
        if (items.length == 1) {
            return items[0];
        }
        Box row = new Box(Box.ROW);
        for (LegendBase item : items) {
            // Only direct row items are spliced in; the items of a row inside a fence stay there.
            if (item instanceof Box && ((Box) item).kind == Box.ROW) {
                row.children.addAll(((Box) item).children);
            } else {
                row.children.add(item);
            }
        }
        return row;
    }
}
