/*
 * Builds one evaluation context when constructed, from the shared library context and the config,
 * and evaluates every row against it.
 */
package sa;

import android.content.Context;

import core.EvalContext;
import eval.EvalException;
import paging.GraphConstants;
import us.evveno.android.lib.AppServices;
import vb.ExpressionParser;

/**
 * Calculates the calculator's rows with the workspace's settings (angle unit, number style,
 * complex form), which getConfig() changes in place, and the library's constants and functions.
 */
public class CalcEngine {
    private final GraphConstants config;
    private final EvalContext context;

    public CalcEngine(GraphConstants config, Context context) {
        this.config = config;
        this.context = new EvalContext(AppServices.getEvalContext(), config);
    }

    public GraphConstants getConfig() {
        return config;
    }

    /**
     * The formatted value of text.
     */
    public String calculate(String text) throws EvalException {
        // The parser is new on each call, but the context is always the one built in the
        // constructor.
        return new ExpressionParser(context).calculate(text);
    }
}
