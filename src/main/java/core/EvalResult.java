/*
 * The common type of evaluation results; toText prints one, and its flag selects the printed form.
 */
package core;

/**
 * What evaluating an expression gives: a value (sb.Value) or a list of values (list.ListExpression).
 */
public interface EvalResult {
    String toText(boolean plain);
}
