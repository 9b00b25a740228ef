/*
 * A leaf expression for an empty list cell. It evaluates to DoubleValue.MISSING and prints as
 * nothing. reduce and substitute return the same instance unchanged.
 */
package core;

import sb.DoubleValue;
import sb.Value;
import value.ValueNode;

/** An empty cell of a list; it evaluates to DoubleValue.MISSING and prints as nothing. */
public class EmptyExpression implements ValueNode {
    private final boolean placeholder;

    public EmptyExpression(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public Value evaluate(EvalContext ctx) {
        return DoubleValue.MISSING;
    }

    public boolean matches(Expression another) {
        // Any two empty cells match, whatever their placeholder flag, so strict matching gives the
        // same answer.
        return another instanceof EmptyExpression;
    }

    public boolean matchesStrict(Expression another) {
        return matches(another);
    }

    public int precedence() {
        return 200;
    }

    public Expression reduce() {
        return this;
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }

    /**
     * Appends nothing, because an empty cell has no text.
     */
    public void appendTo(StringBuilder builder, int parentPrecedence) {
    }

    public String format(boolean reformat) {
        return "";
    }

    public Expression substitute(Variable variable, Expression substitute) {
        return this;
    }
}
