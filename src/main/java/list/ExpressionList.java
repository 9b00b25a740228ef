package list;

import core.Expression;

/** An expression whose result is a list (list.ListExpression of values). */
public interface ExpressionList extends Expression {
}
