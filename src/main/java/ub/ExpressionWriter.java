/*
 * Expressions go to the output as toText(plain); any other object, null included, goes as
 * String.valueOf, so null writes the text "null".
 */
package ub;

import core.Expression;
import sa.WriterOutput;

/**
 * Writes an engine expression (or a text) into a writer output, such as a formula builder, as
 * its text; plain asks for the text the parser reads back.
 */
public class ExpressionWriter {
    private final boolean plain;
    private final WriterOutput out;

    public ExpressionWriter(boolean plain, WriterOutput out) {
        this.plain = plain;
        this.out = out;
    }

    public void write(Object expression) {
        out.write(expression instanceof Expression ? ((Expression) expression).toText(plain) : String.valueOf(expression));
    }
}
