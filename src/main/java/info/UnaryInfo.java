/*
 * Extends ExprInfo with a prefix flag and a one-operand lambda. apply(operand, ctx) computes the
 * result and combine(operand) rebuilds the node through UnaryFactory. The inherited two-operand
 * operation is null, so only these one-operand methods do the work.
 */
package info;

import core.EvalContext;
import core.Expression;
import expr.UnaryOperation;
import expr.UnaryOperationNode;
import sb.NumericOps;
import sb.Value;

/** A unary operator: symbol, prefix or postfix, precedence and what it computes. */
public class UnaryInfo extends ExprInfo implements UnaryOperation.UnaryCombiner {
    public interface UnaryOp {
        Value apply(Value operand, EvalContext ctx);
    }

    /**
     * NEGATE, at 150, binds tighter than + and * but looser than ^ at 160. FACTORIAL, at 180,
     * binds tighter than both.
     */
    public static final UnaryInfo NEGATE = new UnaryInfo("-", true, 150, (a, c) -> NumericOps.negate(a));
    public static final UnaryInfo FACTORIAL = new UnaryInfo("!", false, 180, (a, c) -> NumericOps.factorial(a));

    public final boolean prefix;
    private final UnaryOp op;

    public UnaryInfo(String symbol, boolean prefix, int precedence, UnaryOp op) {
        super(symbol, precedence, Kind.BINARY, null);
        this.prefix = prefix;
        this.op = op;
    }

    public Value apply(Value operand, EvalContext ctx) {
        return op.apply(operand, ctx);
    }

    public Expression combine(Expression operand) {
        return UnaryOperationNode.UnaryFactory.create(operand, this);
    }
}
