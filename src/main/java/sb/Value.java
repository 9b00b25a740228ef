/*
 * Values act as expression leaves: evaluating, reducing and substituting return the value itself,
 * and every text form (appendTo, format, toString) is the plain text of toText(true). Matching,
 * equality and hashing all go through NumericOps, so two values match only when they are of the
 * same class and compare equal.
 */
package sb;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import core.Variable;
import value.ValueNode;

/**
 * A computed value. It is also a leaf of an expression, evaluating to itself.
 */
public abstract class Value implements ValueNode, EvalResult {
    public Value add(Value v) {
        return NumericOps.add(this, v);
    }

    /** Plain text the parser reads back (plain) or a display form. */
    public abstract String toText(boolean plain);

    public Value evaluate(EvalContext ctx) {
        return this;
    }

    public boolean matches(Expression another) {
        return equals(another);
    }

    public boolean matchesStrict(Expression another) {
        return equals(another);
    }

    public int precedence() {
        // Text that starts with a minus, as for -3, gives 150 instead of 200, so a negative value
        // ranks below other values.
        return toText(true).startsWith("-") ? 150 : 200;
    }

    public Expression reduce() {
        return this;
    }

    public Expression.ExpressionType type() {
        return Expression.ExpressionType.VALUE;
    }

    public void appendTo(StringBuilder builder, int parentPrecedence) {
        builder.append(toText(true));
    }

    public String format(boolean reformat) {
        return toText(true);
    }

    public Expression substitute(Variable variable, Expression substitute) {
        return this;
    }

    public boolean equals(Object another) {
        return another instanceof Value && another.getClass() == getClass()
                && NumericOps.compare(this, (Value) another) == 0;
    }

    public int hashCode() {
        return Double.hashCode(NumericOps.toDouble(this));
    }

    public String toString() {
        return toText(true);
    }
}
