/*
 * A RuntimeException that carries only a message; EvalContext throws it for a cancelled evaluation
 * and for a result that is not a value.
 */
package eval;

/**
 * An error of parsing or evaluation; its message is shown to the user. Unchecked, because
 * evaluation (Expression.evaluate, Progression) declares no exceptions.
 */
public class EvalException extends RuntimeException {
    public EvalException(String message) {
        super(message);
    }
}
