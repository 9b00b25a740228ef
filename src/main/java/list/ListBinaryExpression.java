/*
 * A general binary node whose operands are both typed as lists. It reports LIST as its type, and
 * evaluation and rebuilding come from GenericBinaryExpression.
 */
package list;

import generic.GenericBinaryExpression;
import info.ExprInfo;

/** A binary operator of two lists, item by item. */
public class ListBinaryExpression extends GenericBinaryExpression implements ExpressionList {
    public ListBinaryExpression(ExpressionList left, ExpressionList right, ExprInfo info) {
        super(left, right, info);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }
}
