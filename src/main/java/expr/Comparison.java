/*
 * Builds a comparison node by inspecting both operands' runtime types, with the same dispatch
 * shape used for arithmetic and logical operations; value and list pairings get specialized
 * classes and anything else becomes a GenericComparison.
 */
package expr;

import core.Expression;
import generic.GenericComparison;
import list.ExpressionList;
import list.ListWrapper;
import list.ListComparison;
import value.ValueComparison;
import value.ValueNode;
import info.ExprInfo;

/**
 * A base interface type for comparison.
 */
public interface Comparison extends BinaryOperator {
	public boolean isStrict();

	public static abstract class ComparisonFactory {
		public static Comparison create(Expression left,
				Expression right, ExprInfo info) {
			if (left instanceof ValueNode) {
				if (right instanceof ValueNode) {
					return new ValueComparison((ValueNode) left,
							(ValueNode) right,
							info);
				} else if (right instanceof ExpressionList) {
					// A single value against a list goes through ListWrapper.wrap so both sides
					// are handed to the list form, and the mirrored case below does the same for a
					// value on the right.
					return new ListComparison(
							ListWrapper.wrap(left),
							(ExpressionList) right,
							info);
				}
			} else if (left instanceof ExpressionList) {
				if (right instanceof ValueNode) {
					return new ListComparison(
							(ExpressionList) left,
							ListWrapper.wrap(right),
							info);
				} else if (right instanceof ExpressionList) {
					return new ListComparison(
							(ExpressionList) left,
							(ExpressionList) right,
							info);
				}
			}

			return new GenericComparison(left, right, info);
		}
	}
}
