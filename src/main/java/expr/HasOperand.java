package expr;

import core.Expression;

/**
 * Provides the operand from an operator
 */
public interface HasOperand {
	/**
	 * The single operand an operator or wrapper applies to.
	 */
	public Expression getOperand();
}
