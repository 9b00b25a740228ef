/*
 * Holds a named function call with an optional argument list and supplies equality, hashing and
 * two text renderings for it. A null argument list prints as the bare name, while an empty list
 * prints as name(). Loose matching compares argument lists with List.equals, and strict matching
 * uses ListUtil.sameElements.
 */
package expr;

import core.Expression;
import java.util.List;
import info.FunctionInfo;

/**
 * Represents a function with zero or more arguments
 */
public abstract class FunctionCall implements FunctionCallNode {
	/**
	 * May be null; every method here that reads it checks for null first.
	 */
	protected List args;
	protected String name;
	protected int hashCache;
    protected FunctionInfo info;

	public FunctionCall(String name, List args) {
		this.name = name;
		this.args = args;
	}
    public FunctionCall(String name, List args, FunctionInfo info) {
        this.name = name;
        this.args = args;
        this.info = info;
    }

	public boolean matchesStrict(Expression another) {
		if (another instanceof FunctionCall) {
			return matchesCallStrict((FunctionCall) another);
		}

		return false;
	}

	/**
	 * Same value as UnaryFunction; at 170 it is above the unary operator level of 150, so a unary
	 * operator prints a call operand without parentheses.
	 */
	public int precedence() {
		return 170;
	}

    public FunctionInfo getInfo() {
        return info;
    }

    protected boolean matchesCall(FunctionCall another) {
		return name.equals(another.name) &&
				(args == null ? another.args == null :
					args.equals(another.args));
	}

	public boolean equals(Object another) {
		if (another instanceof FunctionCall) {
			return matchesCall((FunctionCall) another);
		}

		return false;
	}

	protected boolean matchesCallStrict(FunctionCall another) {
		return name.equals(another.name) &&
			(args == null ? another.args == null :
				(another.args == null ? false : 
					ListUtil.sameElements(args, another.args)));
	}

	public String getName() {
		return name;
	}

	/**
	 * Computed lazily once from the name and argument list hashes, with zero doubling as the
	 * not-yet-computed marker.
	 */
	public int hashCode() {
		if (hashCache == 0) {
			hashCache = 
				name.hashCode();
			hashCache ^= (args == null ? 0 : args.hashCode());
		}

		return hashCache;
	}

	public List getArgs() {
		return args;
	}

	public String toString() {
		return format(false);
	}

	public void appendTo(StringBuilder builder, int parentPrecedence) {
		builder.append(name);
		if (args != null) {
			builder.append("(");

			for (int ii=0; ii < args.size(); ++ii) {
				if (ii > 0)
					builder.append(",");

				Expression expr = (Expression) args.get(ii);

				// Arguments at precedence 10 or lower are wrapped in parentheses and others are
				// appended with parent precedence 11; with two arguments a and b above 10,
				// appendTo gives f(a,b) while format gives f(a, b).
				if (expr.precedence() > 10) {
					expr.appendTo(builder, 11);
				} else {
					builder.append("(");
					expr.appendTo(builder, 0);
					builder.append(")");
				}
			}

			builder.append(")");
		}
	}

	public String format(boolean reformat) {
		StringBuilder builder = new StringBuilder();

		builder.append(name);
		if (args != null) {
			builder.append("(");

			for (int ii=0; ii < args.size(); ++ii) {
				if (ii > 0)
					builder.append(", ");

				Expression expr = (Expression) args.get(ii);

				if (expr.precedence() >  10) {
					builder.append(expr.format(reformat));
				} else {
					builder.append("(");
					builder.append(expr.format(reformat));
					builder.append(")");
				}
			}

			builder.append(")");
		}

		return builder.toString();
	}
	
	public boolean matches(Expression another) {
		if (another instanceof FunctionCall) {
			return matchesCall((FunctionCall) another);
		}

		return false;
	}
}
