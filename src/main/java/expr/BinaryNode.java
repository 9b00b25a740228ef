package expr;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import info.ExprInfo;

/**
 * Base class for binary operators.
 */
public abstract class BinaryNode implements BinaryOperator {

	/**
	 * Combines two expressions into one expression.
	 */
	public interface BinaryCombiner {
		/**
		 * Combines two expressions into one expression, which is returned.
		 * @param left is the left operand
		 * @param right is the right operand
		 * @return is the returned expression
		 */
		public Expression combine(Expression left, Expression right);
	}

    /**
     * Creates the result of evaluating two operands in a context.
     */
    public interface BinaryNodeFactory {
        /**
         * Return a result.
         * @param left is the left operand
         * @param right is the right operand
         * @param ctx is the evaluation context
         * @return is the result
         */
        public EvalResult create(Expression left, Expression right, EvalContext ctx);
    }

	protected final Expression left;
	protected final Expression right;
    protected final ExprInfo info;
	/**
	 * Zero means "not computed yet", so a hash that really is 0 is recomputed on every call.
	 * Caching is sound only because the symbol and both operands never change.
	 */
	protected int hashCache;

	public BinaryNode(Expression left, Expression right) {
        this(left, right, null);
	}
    public BinaryNode(Expression left, Expression right, ExprInfo info) {
        // Operands are rejected here so that matching, hashing and formatting can use left and
        // right without null checks.
        if (left == null)
            throw new NullPointerException("Left is null");

        if (right == null)
            throw new NullPointerException("Right is null");

        this.left = left;
        this.right = right;
        this.info = info;
    }

    public boolean matchesStrict(Expression another) {
        if (another instanceof BinaryOperator) {
            return matchesNodeStrict((BinaryOperator) another);
        }

        return false;
    }

	public Expression getRight() {
		return right;
	}

	/**
	 * Loose matching compares the symbol, not the class, so two subclasses sharing a symbol can
	 * match. The strict form below requires the same class instead.
	 */
	protected boolean matchesNode(BinaryOperator another) {
		return this.getSymbol().equals(another.getSymbol()) &&
				this.left.matches(another.getLeft()) &&
				this.right.matches(another.getRight());
	}

	protected boolean matchesNodeStrict(BinaryOperator that) {
		return this.getClass().equals(that.getClass()) &&
				this.left.matchesStrict(that.getLeft()) &&
				this.right.matchesStrict(that.getRight());
	}

    public ExprInfo getInfo() {
        return info;
    }

    /**
     * Uses the loose, symbol-based matching. This keeps it in step with hashCode, which also
     * depends only on the symbol and the operand hashes.
     */
    public boolean equals(Object another) {
		if (another instanceof BinaryOperator) {
			return matchesNode((BinaryOperator) another);
		}

		return false;
	}

	/**
	 * XOR makes the hash symmetric in the operands, so "a-b" and "b-a" collide. They still compare
	 * unequal.
	 */
	public int hashCode() {
		if (this.hashCache == 0) {
			this.hashCache = 
				getSymbol().hashCode() ^
				left.hashCode() ^ 
				right.hashCode();
		}

		return this.hashCache;
	}

	public Expression getLeft() {
		return left;
	}

	public String toString() {
		return format(false);
	}

	/**
	 * The left operand keeps equal precedence bare, while the right needs strictly higher, giving
	 * left-associative output. "(a-b)-c" prints as "a-b-c", but "a-(b-c)" keeps its parentheses.
	 * Inside parentheses the precedence restarts at 0.
	 */
	public void appendTo(StringBuilder builder, int parentPrecedence) {
		int myPrecedence = precedence();
		if (left.precedence() >= myPrecedence) {
			left.appendTo(builder, myPrecedence);
		} else {
			builder.append("(");
			left.appendTo(builder, 0);
			builder.append(")");
		}

		builder.append(getSymbol());

		if (right.precedence() > myPrecedence) {
			right.appendTo(builder, myPrecedence + 1);
		} else {
			builder.append("(");
			right.appendTo(builder, 0);
			builder.append(")");
		}
	}

	/**
	 * Must apply the same parenthesizing rule as appendTo, so both renderings agree.
	 */
	public String format(boolean reformat) {
		StringBuilder builder = new StringBuilder();
		
		if (left.precedence() >= precedence()) {
			builder.append(left.format(reformat));
		} else {
			builder.append("(");
			builder.append(left.format(reformat));
			builder.append(")");
		}

		builder.append(getSymbol());

		if (right.precedence() > precedence()) {
			builder.append(right.format(reformat));
		} else {
			builder.append("(");
			builder.append(right.format(reformat));
			builder.append(")");
		}

		return builder.toString();
	}

	public boolean matches(Expression another) {
		if (another instanceof BinaryOperator) {
			return matchesNode((BinaryOperator) another);
		}

		return false;
	}
}
