package ub;

import sa.WriterOutput;

/**
 * Writes an engine expression into a writer output (a formula builder) as its text.
 */
public class ExpressionWriter {
    private final boolean pretty;
    private final WriterOutput out;

    public ExpressionWriter(boolean pretty, WriterOutput out) {
        this.pretty = pretty;
        this.out = out;
    }

    public void write(Object expression) {
        out.write(String.valueOf(expression));
    }
}
