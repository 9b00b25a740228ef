/*
 * Resolves a name at evaluation time, first from the context and then from the standard constants,
 * and throws when neither knows it. Matching, equality, hashing and substitution all go by the
 * name alone, so two nodes with different attrs are equal.
 */
package value;

import core.EvalContext;
import core.Expression;
import core.Variable;
import eval.EvalException;
import info.FunctionInfo;
import sb.Value;

/**
 * A name in an expression: a variable (x, y, t, θ, a parameter), a user constant or a standard
 * constant (pi, e, i), looked up when evaluated. Also used for labels such as "x" and "…".
 */
public class StringNode implements ValueNode {
    private final String name;
    private final Object attrs;

    public StringNode(String name, Object attrs) {
        this.name = name;
        this.attrs = attrs;
    }

    public String getName() {
        return name;
    }

    /**
     * A context value shadows a standard constant of the same name, so a user who defines e gets
     * their own e back.
     */
    public Value evaluate(EvalContext ctx) {
        Value v = ctx.get(name);
        if (v == null)
            v = FunctionInfo.constant(name);
        if (v == null)
            throw new EvalException("Unknown name: " + name);
        return v;
    }

    public boolean matches(Expression another) {
        return another instanceof StringNode && name.equals(((StringNode) another).name);
    }

    public boolean matchesStrict(Expression another) {
        return matches(another);
    }

    public int precedence() {
        return 200;
    }

    public Expression reduce() {
        return this;
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }

    public void appendTo(StringBuilder builder, int parentPrecedence) {
        builder.append(name);
    }

    public String format(boolean reformat) {
        return name;
    }

    /**
     * Returns the substitute itself when the variable's name equals this name, and otherwise
     * leaves the node unchanged.
     */
    public Expression substitute(Variable variable, Expression substitute) {
        return variable.getName().equals(name) ? substitute : this;
    }

    /**
     * Defined through matches, so equality agrees with hashCode, which also uses only the name.
     */
    public boolean equals(Object another) {
        return another instanceof StringNode && matches((StringNode) another);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
