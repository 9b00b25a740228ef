/*
 * Forwards most expression operations, including evaluation, reduction, formatting, substitution,
 * equality and hashing, to one wrapped operand, so a subclass acts like that operand; getInfo is
 * the exception and returns null.
 */
package expr;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import core.Variable;
import info.DelegateInfo;
import info.HasInfo;

/**
 * Allows a simplified method for delegating expressions
 * to contained expressions.
 */
public abstract class DelegatingNode implements HasOperand,Expression,HasInfo {
	protected Expression operand;

	public DelegatingNode(Expression operand) {
		this.operand = operand;
	}

	/**
	 * Unwraps the other side only when it is also a delegating node, so a wrapper strictly matches
	 * both the bare expression it holds and another wrapper around a matching operand.
	 */
	public boolean matchesStrict(Expression another) {
		if (another instanceof DelegatingNode)
			another = ((DelegatingNode) another).operand;

		return operand.matchesStrict(another);
	}

	public int precedence() {
		return operand.precedence();
	}

    public DelegateInfo getInfo() {
        return null;
    }

    public Expression reduce() {
		return operand.reduce();
	}

	public Expression getOperand() {
		return operand;
	}

	public EvalResult evaluate(EvalContext ctx) {
		return operand.evaluate(ctx);
	}
	public boolean equals(Object another) {
		if (another instanceof DelegatingNode)
			return matchesDelegate((DelegatingNode) another);

		return false;
	}

	protected boolean matchesDelegate(DelegatingNode another) {
		return operand.matches(another.operand);
	}

	public int hashCode() {
		return operand.hashCode();
	}

	public String toString() {
		return format(false);
	}
	public Expression.ExpressionType type() {
		return operand.type();
	}

	public void appendTo(StringBuilder builder, int parentPrecedence) {
		operand.appendTo(builder, parentPrecedence);
	}
	public String format(boolean reformat) {
		return operand.format(reformat);
	}
	/**
	 * Unlike matchesStrict, loose matching requires the other side to be a delegating node too, so
	 * a bare expression never matches here even if it equals the operand.
	 */
	public boolean matches(Expression another) {
		if (another instanceof DelegatingNode)
			return matchesDelegate((DelegatingNode) another);

		return false;
	}

	public Expression substitute(Variable variable,
			Expression substitute) {
		return operand.substitute(variable, substitute);
	}
}
