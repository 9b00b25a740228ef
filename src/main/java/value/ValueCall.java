/*
 * Evaluates a named call by looking the function up in the context at evaluation time, evaluating
 * every argument in order to a single value, and passing them with the context to that function.
 */
package value;

import java.util.ArrayList;
import java.util.List;

import core.EvalContext;
import core.Expression;
import core.Variable;
import eval.EvalException;
import expr.FunctionCall;
import info.FunctionInfo;
import sb.Value;

/** A call name(args) of a standard or user function, looked up in the context when evaluated. */
public class ValueCall extends FunctionCall implements ValueNode {
    public ValueCall(String name, List args, FunctionInfo info) {
        super(name, args, info);
    }

    public Value evaluate(EvalContext ctx) {
        // Checked before every call, so deep or repeated calls stop once evaluation is cancelled.
        ctx.checkCancelled();
        // The info given to the constructor is not consulted here, so a function defined after
        // parsing is still found.
        FunctionInfo f = ctx.getFunction(name);
        if (f == null)
            throw new EvalException("Unknown name: " + name);
        Value[] values = new Value[args.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = EvalContext.asValue(((Expression) args.get(i)).evaluate(ctx));
        return f.call(values, ctx);
    }

    public ExpressionType type() {
        return ExpressionType.VALUE;
    }

    public Expression reduce() {
        return this;
    }

    /**
     * Builds a new call with each argument substituted, keeping the same name and info and leaving
     * this call unchanged.
     */
    public Expression substitute(Variable variable, Expression substitute) {
        List result = new ArrayList();
        for (Object arg : args)
            result.add(((Expression) arg).substitute(variable, substitute));
        return new ValueCall(name, result, info);
    }
}
