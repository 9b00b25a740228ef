/*
 * Adapts the generic comparison to single-valued operands: evaluation converts the inherited
 * result with EvalContext.asValue, and the type is always VALUE.
 */
package value;

import core.EvalContext;
import generic.GenericComparison;
import info.ExprInfo;
import sb.Value;

/** A comparison of two single values. */
public class ValueComparison extends GenericComparison implements ValueNode {
    public ValueComparison(ValueNode left, ValueNode right, ExprInfo info) {
        super(left, right, info);
    }

    public Value evaluate(EvalContext ctx) {
        return EvalContext.asValue(super.evaluate(ctx));
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }
}
