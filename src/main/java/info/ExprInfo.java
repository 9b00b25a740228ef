/*
 * Each constant pairs a symbol and a precedence with a lambda over Values. Nodes call apply to
 * compute a result and combine to rebuild a node, and combine dispatches on kind to the matching
 * factory. Higher precedence binds tighter: or 20, and 30, comparisons 40, + and - 100, * and /
 * 110, ^ 160. Subclasses for unary operators and functions pass a null operation and compute
 * through their own methods.
 */
package info;

import core.EvalContext;
import core.Expression;
import expr.ArithmeticOperation;
import expr.BinaryExpression;
import expr.BinaryNode;
import expr.Comparison;
import expr.LogicalOperation;
import sb.IntegerValue;
import sb.NumericOps;
import sb.Value;

/**
 * A binary operator: its symbol, precedence, which factory builds its node, and what it computes.
 */
public class ExprInfo implements BinaryNode.BinaryCombiner {
    public enum Kind { ARITHMETIC, COMPARISON, LOGICAL, BINARY }

    public interface Operation {
        Value apply(Value left, Value right, EvalContext ctx);
    }

    /**
     * Both operands are already evaluated before apply runs, so "or" and "and" never skip
     * evaluating an operand. The Java || and && skip only the isTrue test.
     */
    public static final ExprInfo OR = new ExprInfo(" or ", 20, Kind.LOGICAL,
            (a, b, c) -> bool(NumericOps.isTrue(a) || NumericOps.isTrue(b)));
    public static final ExprInfo AND = new ExprInfo(" and ", 30, Kind.LOGICAL,
            (a, b, c) -> bool(NumericOps.isTrue(a) && NumericOps.isTrue(b)));
    /**
     * Every comparison uses the sign of NumericOps.compare, and the result goes through bool.
     */
    public static final ExprInfo EQUAL = new ExprInfo("=", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) == 0));
    public static final ExprInfo NOT_EQUAL = new ExprInfo("≠", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) != 0));
    public static final ExprInfo LESS = new ExprInfo("<", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) < 0));
    public static final ExprInfo LESS_EQUAL = new ExprInfo("≤", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) <= 0));
    public static final ExprInfo GREATER = new ExprInfo(">", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) > 0));
    public static final ExprInfo GREATER_EQUAL = new ExprInfo("≥", 40, Kind.COMPARISON,
            (a, b, c) -> bool(NumericOps.compare(a, b) >= 0));
    public static final ExprInfo PLUS = new ExprInfo("+", 100, Kind.ARITHMETIC,
            (a, b, c) -> NumericOps.add(a, b));
    public static final ExprInfo MINUS = new ExprInfo("-", 100, Kind.ARITHMETIC,
            (a, b, c) -> NumericOps.subtract(a, b));
    public static final ExprInfo TIMES = new ExprInfo("*", 110, Kind.ARITHMETIC,
            (a, b, c) -> NumericOps.multiply(a, b));
    public static final ExprInfo DIVIDE = new ExprInfo("/", 110, Kind.ARITHMETIC,
            (a, b, c) -> NumericOps.divide(a, b));
    public static final ExprInfo POWER = new ExprInfo("^", 160, Kind.ARITHMETIC,
            (a, b, c) -> NumericOps.power(a, b));

    public final String symbol;
    public final int precedence;
    public final Kind kind;
    private final Operation operation;

    public ExprInfo(String symbol, int precedence, Kind kind, Operation operation) {
        this.symbol = symbol;
        this.precedence = precedence;
        this.kind = kind;
        this.operation = operation;
    }

    public Value apply(Value left, Value right, EvalContext ctx) {
        // Throws NullPointerException when operation is null, as it is in the infos that
        // UnaryInfo, FunctionInfo and DelegateInfo construct.
        return operation.apply(left, right, ctx);
    }

    /** Builds the node of this operator through the factory of its kind. */
    public Expression combine(Expression left, Expression right) {
        switch (kind) {
            case ARITHMETIC: return ArithmeticOperation.ArithmeticFactory.create(left, right, this);
            case COMPARISON: return Comparison.ComparisonFactory.create(left, right, this);
            case LOGICAL: return LogicalOperation.LogicalFactory.create(left, right, this);
            // BINARY, the kind that UnaryInfo, FunctionInfo and DelegateInfo construct with, goes
            // to the general BinaryExpression factory.
            default: return BinaryExpression.BinaryExpressionFactory.create(left, right, this);
        }
    }

    private static Value bool(boolean b) {
        // A truth value is IntegerValue 1 or 0, which NumericOps.isTrue reads back when logical
        // operators combine them.
        return new IntegerValue(b ? 1 : 0);
    }
}
