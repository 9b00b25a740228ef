/*
 * Names a one-argument function and exposes its argument and function info.
 */
package expr;

import core.Expression;
import info.FunctionInfo;
import info.HasInfo;

/** Defines a single-argument function */
public interface FunctionNode extends Expression,HasInfo {
	public String getName();
	public Expression getArgument();

    public FunctionInfo getInfo();
}
