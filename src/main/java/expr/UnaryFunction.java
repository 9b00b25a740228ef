/*
 * Holds a named function applied to one argument and supplies matching, hashing and text output
 * for it. Loose matching compares names and uses the argument's matches, while strict matching
 * uses matchesStrict on the argument.
 */
package expr;

import core.Expression;
import info.FunctionInfo;

/**
 * Represents a single-argument function.
 */
public abstract class UnaryFunction implements FunctionNode {
	protected Expression argument;
	protected String name;
	protected int hashCache;
    protected FunctionInfo info;

	public UnaryFunction(String name, Expression argument) {
		this.argument = argument;
		this.name = name;
	}
    public UnaryFunction(String name, Expression argument, FunctionInfo info) {
        this.argument = argument;
        this.name = name;
        this.info = info;
    }

	public boolean matchesStrict(Expression another) {
		if (another instanceof UnaryFunction) {
			return matchesFunctionStrict((UnaryFunction) another);
		}

		return false;
	}

	/**
	 * Shared with FunctionCall; at 170 it is above the unary operator level of 150, so a negated
	 * call is printed without extra parentheses.
	 */
	public int precedence() {
		return 170;
	}

    public FunctionInfo getInfo() {
        return info;
    }

    protected boolean matchesFunction(UnaryFunction another) {
		return name.equals(another.name) &&
				argument.matches(another.argument);
	}

	public boolean equals(Object another) {
		if (another instanceof UnaryFunction) {
			return matchesFunction((UnaryFunction) another);
		}

		return false;
	}

	protected boolean matchesFunctionStrict(UnaryFunction another) {
		return name.equals(another.name) &&
			argument.matchesStrict(another.argument);
	}

	public String getName() {
		return name;
	}

	public Expression getArgument() {
		return argument;
	}

	/**
	 * Lazily cached from the name and argument hashes; a zero result looks like an empty cache and
	 * is recomputed on each call.
	 */
	public int hashCode() {
		if (hashCache == 0) {
			hashCache = name.hashCode() ^ argument.hashCode();
		}

		return hashCache;
	}

	public String toString() {
		return format(false);
	}

	/**
	 * The argument is always rendered inside the function's own parentheses with parent precedence
	 * 0, whatever its precedence, e.g. sin(a+b).
	 */
	public void appendTo(StringBuilder builder, int parentPrecedence) {
		builder.append(name);
		builder.append("(");
		argument.appendTo(builder, 0);
		builder.append(")");
	}

	public String format(boolean reformat) {
		return name + "(" + argument.format(reformat) + ")";
	}
	
	public boolean matches(Expression another) {
		if (another instanceof UnaryFunction) {
			return matchesFunction((UnaryFunction) another);
		}

		return false;
	}
}
