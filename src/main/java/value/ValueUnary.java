/*
 * Adapts the generic unary operator to a single-valued operand, converting the inherited result
 * with EvalContext.asValue and always reporting the VALUE type.
 */
package value;

import core.EvalContext;
import generic.GenericUnary;
import info.UnaryInfo;
import sb.Value;

/** A unary operator on a single value. */
public class ValueUnary extends GenericUnary implements ValueNode {
    public ValueUnary(ValueNode operand, UnaryInfo info) {
        super(operand, info);
    }

    public Value evaluate(EvalContext ctx) {
        return EvalContext.asValue(super.evaluate(ctx));
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }
}
