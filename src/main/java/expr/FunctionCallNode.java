package expr;

import core.Expression;
import java.util.List;
import info.FunctionInfo;
import info.HasInfo;

/**
 * Represents a function with zero or more arguments.
 */
public interface FunctionCallNode extends Expression,HasInfo {
	public String getName();
	/**
	 * In FunctionCall this may be null, which differs from an empty list.
	 */
	public List getArgs();

    public FunctionInfo getInfo();
}
