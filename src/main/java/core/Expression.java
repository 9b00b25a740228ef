/*
 * The contract every node of a parsed expression implements. evaluate computes a node in an
 * EvalContext, and appendTo and format print it. substitute swaps a Variable for another subtree.
 * appendTo is given the parent's precedence so a node can compare it with its own.
 */
package core;

/**
 * A node of a parsed expression: matching, printing, evaluation and substitution.
 */
public interface Expression {
    /** What an expression evaluates to: a single value, a list, or either (known on evaluation). */
    enum ExpressionType { VALUE, LIST, GENERIC }

    boolean matches(Expression another);
    boolean matchesStrict(Expression another);
    /** 200 for leaves, 170 function calls, 150 unary operators, lower for binary operators. */
    int precedence();
    Expression reduce();
    EvalResult evaluate(EvalContext ctx);
    ExpressionType type();
    void appendTo(StringBuilder builder, int parentPrecedence);
    String format(boolean reformat);
    Expression substitute(Variable variable, Expression substitute);

    /** The text of the expression, which the parser reads back. */
    default String toText(boolean plain) {
        // Delegates to format, passing plain as reformat.
        return format(plain);
    }
}
