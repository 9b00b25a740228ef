/*
 * of returns the builder itself, not a wrapper, because ExpressionBuilder is itself a
 * WriterOutput.
 */
package sa;

import formula.ExpressionBuilder;

/**
 * Where an ExpressionWriter puts the text of an expression; the formula builder is one.
 */
public interface WriterOutput {
    void write(String text);

    static WriterOutput of(ExpressionBuilder builder) {
        return builder;
    }
}
