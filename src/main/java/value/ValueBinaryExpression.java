/*
 * Specialises the generic binary operator for single-valued operands, converting the inherited
 * evaluation result through EvalContext.asValue and always reporting the VALUE type.
 */
package value;

import core.EvalContext;
import generic.GenericBinaryExpression;
import info.ExprInfo;
import sb.Value;

/** A binary operator of two single values. */
public class ValueBinaryExpression extends GenericBinaryExpression implements ValueNode {
    public ValueBinaryExpression(ValueNode left, ValueNode right, ExprInfo info) {
        super(left, right, info);
    }

    public Value evaluate(EvalContext ctx) {
        return EvalContext.asValue(super.evaluate(ctx));
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }
}
