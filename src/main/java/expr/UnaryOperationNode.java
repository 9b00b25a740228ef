/*
 * Picks the concrete unary node from the operand's runtime type: a value node gives ValueUnary, an
 * expression list gives ListUnary, and any other operand gives GenericUnary.
 */
package expr;

import core.Expression;
import generic.GenericUnary;
import list.ExpressionList;
import list.ListUnary;
import value.ValueNode;
import value.ValueUnary;
import info.UnaryInfo;

/**
 * A base type for all unary operations.
 */
public interface UnaryOperationNode extends UnaryOperator {
	public static abstract class UnaryFactory {
		public static UnaryOperationNode create(
				Expression operand, UnaryInfo info) {
			if (operand instanceof ValueNode) {
				return new ValueUnary((ValueNode) operand, info);
			} else if (operand instanceof ExpressionList) {
				return new ListUnary((ExpressionList) operand, info);
			}

			// Also the result for a null operand, since instanceof is false for null.
			return new GenericUnary(operand, info);
		}
	}
}
