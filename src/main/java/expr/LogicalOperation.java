/*
 * Declares AND and OR operations and builds them by operand type: two value nodes give a
 * ValueLogical, any value-list or list-list pairing gives a ListLogical, and all other
 * combinations give a GenericLogical.
 */
package expr;

import core.Expression;
import generic.GenericLogical;
import list.ExpressionList;
import list.ListWrapper;
import list.ListLogical;
import value.ValueLogical;
import value.ValueNode;
import info.ExprInfo;

/**
 * A common base point for the logical operations AND and OR between two operands.
 */
public interface LogicalOperation extends BinaryOperator {
	public boolean isAnd();
	public boolean isOr();

    public static abstract class LogicalFactory {
        public static LogicalOperation create(Expression left,
                Expression right, ExprInfo info) {
            if (left instanceof ValueNode) {
                if (right instanceof ValueNode) {
                    return new ValueLogical(
                            (ValueNode) left,
                            (ValueNode) right, info);
                } else if (right instanceof ExpressionList) {
                    // The lone value is wrapped by ListWrapper.wrap and kept on its original side,
                    // so operand order is preserved for the list form.
                    return new ListLogical(
                            ListWrapper.wrap(left),
                            (ExpressionList) right, info);
                }
            } else if (left instanceof ExpressionList) {
                if (right instanceof ValueNode) {
                    return new ListLogical(
                            (ExpressionList) left,
                            ListWrapper.wrap(right), info);
                } else if (right instanceof ExpressionList) {
                    return new ListLogical(
                            (ExpressionList) left,
                            (ExpressionList) right, info);
                }
            }    

            // Reached when either operand is neither a value node nor a list, including a value or
            // list left operand whose right side is some other expression.
            return new GenericLogical(left, right, info);
        }
    }
}
