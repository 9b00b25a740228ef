/*
 * Evaluates the text of one field in a fresh context built from the settings, so no variables or
 * results carry over between calls.
 */
package parser;

import core.EvalContext;
import eval.EvalException;
import paging.GraphConstants;
import sb.Value;
import vb.ExpressionParser;

/** Reads a number field (a constant expression such as "2pi/3") to its value. */
public class Parser {
    private final GraphConstants settings;

    public Parser(GraphConstants settings) {
        this.settings = settings;
    }

    /** The value of the text, or null when it does not parse or evaluate to one value. */
    public Value parse(String text) {
        EvalContext ctx = new EvalContext(settings);
        ExpressionParser parser = new ExpressionParser(ctx);
        try {
            // Only EvalException maps to null; any other runtime exception from parsing or
            // evaluating reaches the caller.
            return parser.evaluate(parser.parse(text));
        } catch (EvalException e) {
            return null;
        }
    }
}
