/*
 * An arithmetic node whose operands are both typed as lists. It reports LIST as its type, while
 * evaluation stays that of GenericBinaryExpression.
 */
package list;

import generic.GenericArithmetic;
import info.ExprInfo;

/** Arithmetic of two lists, item by item. */
public class ListArithmetic extends GenericArithmetic implements ExpressionList {
    public ListArithmetic(ExpressionList left, ExpressionList right, ExprInfo info) {
        super(left, right, info);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }
}
