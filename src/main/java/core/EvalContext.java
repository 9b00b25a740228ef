/*
 * Holds the names an evaluation resolves and links to a parent context. get, isDefined,
 * getFunction and getSettings walk from this context up the parent chain and stop at the first
 * hit. So a child's binding hides a parent's binding of the same name. Constants and functions are
 * parsed with this context when defined, and constants are evaluated again on every read, in the
 * context that reads them. Cancellation is a volatile flag checked up the chain, so cancelling a
 * parent also stops its children.
 */
package core;

import java.util.HashMap;
import java.util.Map;

import eval.EvalException;
import info.FunctionInfo;
import paging.GraphConstants;
import sb.Value;
import vb.ExpressionParser;

/**
 * Settings, variable bindings and user definitions of an evaluation. A child context reads names
 * and definitions through to its parent (a shared context of library definitions, or the caller
 * of a user function), uses its own settings where given, and is cancelled with its parent.
 */
public class EvalContext {
    private final EvalContext parent;
    /**
     * Bindings of this level only; at each level they are checked before constants.
     */
    private final Map<String, Value> variables = new HashMap<>();
    private final Map<String, Expression> constants = new HashMap<>();
    private final Map<String, FunctionInfo> functions = new HashMap<>();
    /**
     * Null in a child built without settings; that child then uses the nearest ancestor's
     * settings.
     */
    private GraphConstants settings;
    /**
     * volatile, so a cancel from another thread is seen by the thread doing the evaluation.
     */
    private volatile boolean cancelled;

    public EvalContext() {
        this(new GraphConstants());
    }

    public EvalContext(GraphConstants settings) {
        this.parent = null;
        this.settings = settings;
    }

    public EvalContext(EvalContext parent) {
        this(parent, null);
    }

    public EvalContext(EvalContext parent, GraphConstants settings) {
        this.parent = parent;
        this.settings = settings;
    }

    public GraphConstants getSettings() {
        // Walks up to the nearest context that has its own settings.
        return settings == null ? parent.getSettings() : settings;
    }

    public void setSettings(GraphConstants settings) {
        this.settings = settings;
    }

    /** Binds a variable (x, y, t, θ or a function parameter) to a value. */
    public void set(Variable variable, Value value) {
        set(variable.getName(), value);
    }

    public void set(String name, Value value) {
        variables.put(name, value);
    }

    /** Defines the user constant name = expression (parsed now, evaluated when used). */
    public void defineConstant(String name, String expression) {
        // Only the parse happens now; the value is computed again on each get, so it follows later
        // changes to the names it uses.
        constants.put(name, new ExpressionParser(this).parse(expression));
    }

    /** Defines the user function name(params) = expression; params are comma-separated names. */
    public void defineFunction(String name, String params, String expression) {
        // A blank params string gives no parameters; the check is needed because splitting ""
        // would give one empty name. Example: " a , b " splits to " a" and "b ", and the loop
        // trims them to a and b.
        String[] names = params.trim().isEmpty() ? new String[0] : params.split("\\s*,\\s*");
        for (int i = 0; i < names.length; i++)
            names[i] = names[i].trim();
        // The parser receives the parameter names. Defining a name again replaces the earlier
        // function at this level.
        functions.put(name, new FunctionInfo(name, names, new ExpressionParser(this, names).parse(expression)));
    }

    /** Removes every user constant and function. */
    public void clearDefinitions() {
        // Clears only this level's definitions; variables and the parent's definitions stay.
        constants.clear();
        functions.clear();
    }

    /** A bound variable or user constant, else null. */
    public Value get(String name) {
        // At each level a variable wins over a constant of the same name. A constant is evaluated
        // with this, the asking context, not the level where it was found. Example: k defined in
        // the parent as x*2 and read from a child that binds x to 3 evaluates x*2 with x = 3.
        for (EvalContext c = this; c != null; c = c.parent) {
            Value v = c.variables.get(name);
            if (v != null)
                return v;
            Expression e = c.constants.get(name);
            // asValue throws when the constant evaluates to a list.
            if (e != null)
                return asValue(e.evaluate(this));
        }
        return null;
    }

    /** A variable, parameter or user constant of this name exists. */
    public boolean isDefined(String name) {
        // containsKey also counts a name bound to null, which get skips.
        for (EvalContext c = this; c != null; c = c.parent)
            if (c.variables.containsKey(name) || c.constants.containsKey(name))
                return true;
        return false;
    }

    /** A user function, else a standard one, else null. */
    public FunctionInfo getFunction(String name) {
        // User functions at any level of the chain win over standard functions of the same name.
        for (EvalContext c = this; c != null; c = c.parent) {
            FunctionInfo f = c.functions.get(name);
            if (f != null)
                return f;
        }
        return FunctionInfo.standard(name);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        // A cancelled ancestor cancels this context, but cancelling a child leaves its parent
        // running.
        return cancelled || (parent != null && parent.isCancelled());
    }

    /** Throws when the evaluation was cancelled. */
    public void checkCancelled() {
        // EvalException is unchecked, so a cancel unwinds through evaluate, which declares no
        // exceptions.
        if (isCancelled())
            throw new EvalException("Cancelled");
    }

    public static Value asValue(EvalResult r) {
        // Any result that is not a Value, such as a list, is rejected, and its plain text goes
        // into the message.
        if (r instanceof Value)
            return (Value) r;
        throw new EvalException("Not a value: " + r.toText(true));
    }

    public String toString() {
        // Shows only this level's variables; constants, functions and parents are left out.
        return variables.toString();
    }
}
