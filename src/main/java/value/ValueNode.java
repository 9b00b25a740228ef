/*
 * Narrows Expression so that evaluation returns a Value rather than a general result.
 */
package value;

import core.EvalContext;
import core.Expression;
import sb.Value;

/** An expression whose result is a single value. */
public interface ValueNode extends Expression {
    Value evaluate(EvalContext ctx);
}
