package expr;

import core.Expression;
import info.ExprInfo;
import info.HasInfo;

/**
 * This specifies any binary operator, whether arithmetic,
 * logical, comparison or other.
 */
public interface BinaryOperator extends Expression,HasInfo {
	/**
	 * Operands in written order; the factories never swap them.
	 */
	public Expression getLeft();
	public Expression getRight();
	public String getSymbol();

    public ExprInfo getInfo();
}
