/*
 * Narrows the inherited two-operand arithmetic to a single value: evaluate runs the generic
 * operation and converts its result with EvalContext.asValue, and type always reports VALUE.
 */
package value;

import core.EvalContext;
import generic.GenericArithmetic;
import info.ExprInfo;
import sb.Value;

/** Arithmetic of two single values. */
public class ValueArithmetic extends GenericArithmetic implements ValueNode {
    public ValueArithmetic(ValueNode left, ValueNode right, ExprInfo info) {
        super(left, right, info);
    }

    public Value evaluate(EvalContext ctx) {
        return EvalContext.asValue(super.evaluate(ctx));
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }
}
