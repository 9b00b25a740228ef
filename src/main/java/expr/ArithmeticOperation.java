/*
 * Picks a concrete arithmetic node from the runtime types of both operands: two value nodes, a
 * value with a list, or two lists get specialized classes, and every other pairing gets the
 * generic one.
 */
package expr;

import core.Expression;
import list.ExpressionList;
import list.ListWrapper;
import list.ListArithmetic;
import value.ValueArithmetic;
import value.ValueNode;
import info.ExprInfo;

/**
 * Represents arithmetic operations.
 */
public interface ArithmeticOperation extends BinaryOperator {
	public static abstract class ArithmeticFactory {
		public static ArithmeticOperation create(
				Expression left, Expression right, ExprInfo info) {
			// The left operand chooses the branch; a left value or list whose right side is
			// neither kind falls through to the generic result.
			if (left instanceof ValueNode) {
				if (right instanceof ValueNode) {
					return new ValueArithmetic((ValueNode) left,
							(ValueNode) right, info);
				} else if (right instanceof ExpressionList) {
					return new ListArithmetic(
							ListWrapper.wrap(left),
							(ExpressionList) right, info);
				}
			} else if (left instanceof ExpressionList) {
				if (right instanceof ValueNode) {
					return new ListArithmetic(
							(ExpressionList) left,
							ListWrapper.wrap(right), info);
				} else if (right instanceof ExpressionList) {
					return new ListArithmetic(
							(ExpressionList) left,
							(ExpressionList) right,
							info);
				}
			}

			return new generic.GenericArithmetic(left, right, info);
		}
	}
}
