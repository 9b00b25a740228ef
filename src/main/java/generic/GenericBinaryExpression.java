/*
 * Evaluates a binary operator by evaluating both operands in the same context and passing the
 * results to ListExpression.combine, which calls info.apply for each pair of values. reduce and
 * substitute rebuild the node through info.combine. The class of the rebuilt node is therefore
 * chosen by the info's kind, not kept from this node.
 */
package generic;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import core.Variable;
import expr.BinaryExpression;
import expr.BinaryNode;
import info.ExprInfo;
import list.ListExpression;

/**
 * A binary operator node of any operands; the info gives its symbol, precedence and operation.
 * Lists are combined item by item, a single value with every item of a list.
 */
public class GenericBinaryExpression extends BinaryNode implements BinaryExpression {
    public GenericBinaryExpression(Expression left, Expression right, ExprInfo info) {
        super(left, right, info);
    }

    public String getSymbol() {
        return info.symbol;
    }

    public int precedence() {
        return info.precedence;
    }

    public EvalResult evaluate(EvalContext ctx) {
        // Cancellation is checked before either operand is evaluated.
        ctx.checkCancelled();
        // The left operand is evaluated before the right. Example: [1,2]+10 gives [11,12], and
        // [1,2]+[3,4] gives [4,6].
        return ListExpression.combine(left.evaluate(ctx), right.evaluate(ctx), (a, b) -> info.apply(a, b, ctx));
    }

    public ExpressionType type() {
        return ExpressionType.GENERIC;
    }

    public Expression reduce() {
        return info.combine(left.reduce(), right.reduce());
    }

    public Expression substitute(Variable variable, Expression substitute) {
        return info.combine(left.substitute(variable, substitute), right.substitute(variable, substitute));
    }
}
