/*
 * Adapts the generic and/or operation to single values, converting the inherited evaluation result
 * with EvalContext.asValue and always reporting the VALUE type.
 */
package value;

import core.EvalContext;
import generic.GenericLogical;
import info.ExprInfo;
import sb.Value;

/** "and" / "or" of two single values. */
public class ValueLogical extends GenericLogical implements ValueNode {
    public ValueLogical(ValueNode left, ValueNode right, ExprInfo info) {
        super(left, right, info);
    }

    public Value evaluate(EvalContext ctx) {
        return EvalContext.asValue(super.evaluate(ctx));
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }
}
