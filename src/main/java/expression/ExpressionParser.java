/*
 * Builds parser.Parser with the graph settings and adds nothing to it.
 */
package expression;

import paging.GraphConstants;

/** The settings screen's name for parser.Parser. */
public class ExpressionParser extends parser.Parser {
    public ExpressionParser(GraphConstants settings) {
        super(settings);
    }
}
