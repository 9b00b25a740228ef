/*
 * Evaluates a unary operator by evaluating the operand once and applying info.apply to each value.
 * reduce and substitute rebuild the node through info.combine, which builds it with UnaryFactory.
 */
package generic;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import core.Variable;
import expr.UnaryOperation;
import expr.UnaryOperationNode;
import info.UnaryInfo;
import list.ListExpression;

/** A prefix or postfix operator (−x, x!) of any operand; a list is mapped item by item. */
public class GenericUnary extends UnaryOperation implements UnaryOperationNode {
    public GenericUnary(Expression operand, UnaryInfo info) {
        super(operand, info);
    }

    public boolean isPrefix() {
        return info.prefix;
    }

    public String getSymbol() {
        return info.symbol;
    }

    public int precedence() {
        return info.precedence;
    }

    public EvalResult evaluate(EvalContext ctx) {
        // Cancellation is checked before the operand is evaluated.
        ctx.checkCancelled();
        EvalResult r = operand.evaluate(ctx);
        // The same result is passed as both sides, so a list is paired with itself and its sizes
        // always match. The second value is ignored. Example: negating [1,2,3] gives [-1,-2,-3],
        // and a single value gets exactly one call.
        return ListExpression.combine(r, r, (a, b) -> info.apply(a, ctx));
    }

    public ExpressionType type() {
        return ExpressionType.GENERIC;
    }

    public Expression reduce() {
        return info.combine(operand.reduce());
    }

    public Expression substitute(Variable variable, Expression substitute) {
        return info.combine(operand.substitute(variable, substitute));
    }
}
