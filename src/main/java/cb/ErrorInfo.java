/*
 * Carries a failure as a Descriptor whose text is the message shown for it.
 */
package cb;

import common.Descriptor;

/** A failure: the expression it came from, its cause and the message shown for it. */
public class ErrorInfo extends Descriptor {

    public String expression;
    public Throwable cause;

    public ErrorInfo(String message) {
        // expression and cause stay null when only a message is given.
        text = message;
    }

    public ErrorInfo(String expression, Throwable cause) {
        this.expression = expression;
        this.cause = cause;
        // The shown text is chosen in this order: the cause's message, then cause.toString(),
        // then, when there is no cause, the expression. Example: new ErrorInfo("1/0", null) shows
        // "1/0".
        text = cause == null ? expression
                : cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
