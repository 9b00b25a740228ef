package expr;

import core.Expression;
import generic.GenericBinaryExpression;
import list.ExpressionList;
import list.ListWrapper;
import list.ListBinaryExpression;
import value.ValueBinaryExpression;
import value.ValueNode;
import info.ExprInfo;

/**
 * A base type for all binary expressions.
 */
public interface BinaryExpression extends BinaryOperator {
	/**
	 * Used to create specialized expressions based on the
	 * inputs.
	 */
	public static abstract class BinaryExpressionFactory {
		/**
		 * Operands keep their left and right positions in every branch. A null operand fails both
		 * instanceof tests and reaches the generic form.
		 */
		public static BinaryExpression create(Expression left,
				Expression right, ExprInfo info) {
			// Two values make a value expression; a value mixed with
			// a list is wrapped and combined as two lists; anything
			// else falls back to the generic form.
			if (left instanceof ValueNode) {
				if (right instanceof ValueNode) {
					return new ValueBinaryExpression((ValueNode) left,
							(ValueNode) right, info);
				} else if (right instanceof ExpressionList) {
					return new ListBinaryExpression(
							ListWrapper.wrap(left),
							(ExpressionList) right,
							info);
				}
			} else if (left instanceof ExpressionList) {
				if (right instanceof ValueNode) {
					return new ListBinaryExpression(
							(ExpressionList) left,
							ListWrapper.wrap(right),
							info);
				} else if (right instanceof ExpressionList) {
					return new ListBinaryExpression(
							(ExpressionList) left,
							(ExpressionList) right,
							info);
				}
			}

			return new GenericBinaryExpression(
					left, right, info);
		}
	}
}
