/*
 * Applies a unary operator to a list operand through GenericUnary and always reports its type as a
 * list.
 */
package list;

import generic.GenericUnary;
import info.UnaryInfo;

/** A unary operator on each item of a list. */
public class ListUnary extends GenericUnary implements ExpressionList {
    public ListUnary(ExpressionList operand, UnaryInfo info) {
        super(operand, info);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }
}
