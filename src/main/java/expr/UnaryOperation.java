/*
 * Base for prefix and postfix single-operand operators: it stores a non-null operand, fixes the
 * precedence at 150, and places the symbol before or after the operand according to isPrefix.
 * Loose matching compares symbol, position and operand, while strict matching requires the same
 * concrete class instead of the same symbol.
 */
package expr;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import info.UnaryInfo;

/**
 * Base class for a unary operator.
 */
public abstract class UnaryOperation implements UnaryOperator {
	/**
	 * Combines an expression into a new expression.
	 */
	public interface UnaryCombiner {
		public Expression combine(Expression expr);
	}
    /**
     * Creates the result of evaluating an operand in a context.
     */
    public interface UnaryNodeFactory {
        public EvalResult create(Expression operand, EvalContext ctx);
    }

	protected final Expression operand;
    protected final UnaryInfo info;
    
	protected int hashCache;

	public UnaryOperation(Expression operand) {
        this(operand, null);
    }
    public UnaryOperation(Expression operand, UnaryInfo info) {
        // Rejects a null operand up front, since hashing, matching and formatting all dereference
        // it.
        if (operand == null)
			throw new NullPointerException("Expr is null");

		this.operand = operand;
        this.info = info;
	}

	public boolean matchesStrict(Expression another) {
		if (another instanceof UnaryOperator) {
			return matchesOperatorStrict((UnaryOperator) another);
		}

		return false;
	}

	public int precedence() {
		return 150;
	}

	protected boolean matchesOperator(UnaryOperator that) {
		return this.getSymbol().equals(that.getSymbol()) &&
			this.isPrefix() == that.isPrefix() && 
			this.getOperand().matches(that.getOperand());
	}

	/**
	 * Class equality replaces the symbol check, so two different operator classes sharing a symbol
	 * can match loosely but never strictly.
	 */
	protected boolean matchesOperatorStrict(UnaryOperator that) {
		return this.getClass().equals(that.getClass()) &&
				this.isPrefix() == that.isPrefix() &&
				this.getOperand().matchesStrict(that.getOperand());
	}

    public UnaryInfo getInfo() {
        return info;
    }

	public boolean equals(Object another) {
		if (another instanceof UnaryOperator) {
			return matchesOperator((UnaryOperator) another);
		}

		return false;
	}

	public Expression getOperand() {
		return operand;
	}

	/**
	 * XOR with all ones flips every bit for prefix operators, so the same symbol and operand hash
	 * differently as prefix and postfix, in line with matchesOperator comparing isPrefix.
	 */
	public int hashCode() {
		if (this.hashCache == 0) {
			this.hashCache = getSymbol().hashCode() ^ operand.hashCode();
			if (this.isPrefix()) {
				this.hashCache ^= 0xFFFFFFFF;
			}
		}

		return this.hashCache;
	}

	public String toString() {
		return format(false);
	}

	public void appendTo(StringBuilder builder, int parentPrecedence) {
		boolean prefix = isPrefix();
		if (prefix)
			builder.append(getSymbol());

		int myPrecedence = precedence();
		// An operand at 150 or above is printed bare with 150 as its parent precedence; anything
		// lower is wrapped, so with symbol - and an operand of precedence 100 the text becomes
		// -(operand).
		if (operand.precedence() >= myPrecedence) {
			operand.appendTo(builder, myPrecedence);
		} else {
			builder.append("(");
			operand.appendTo(builder, 0);
			builder.append(")");
		}

		if (!prefix)
			builder.append(getSymbol());
	}

	public String format(boolean reformat) {
		StringBuilder builder = new StringBuilder();
		boolean prefix = isPrefix();

		if (prefix)
			builder.append(getSymbol());
		if (operand.precedence() >= precedence()) {
			builder.append(operand.format(reformat));
		} else {
			builder.append("(");
			builder.append(operand.format(reformat));
			builder.append(")");
		}
		if (!prefix)
			builder.append(getSymbol());

		return builder.toString();
	}

	public boolean matches(Expression another) {
		if (another instanceof UnaryOperator) {
			return matchesOperator((UnaryOperator) another);
		}

		return false;
	}
}
