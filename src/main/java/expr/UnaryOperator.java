package expr;

import core.Expression;
import info.HasInfo;
import info.UnaryInfo;

/** Defines an operation that has a single component */
public interface UnaryOperator extends Expression,HasInfo {
	/**
	 * Returns true if the operator precedes the operand
	 * and false otherwise
	 */
	public boolean isPrefix();
	/**
	 * Together with isPrefix, this decides matching and hashing in UnaryOperation.
	 */
	public String getSymbol();
	public Expression getOperand();

	public UnaryInfo getInfo();
}
