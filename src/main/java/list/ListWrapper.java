/*
 * Lets a single expression be used where a list is expected by delegating to it; wrap is the only
 * way to build one.
 */
package list;

import core.Expression;
import expr.DelegatingNode;

/** A single value beside a list; on evaluation it is combined with every item of the list. */
public class ListWrapper extends DelegatingNode implements ExpressionList {
    private ListWrapper(Expression operand) {
        super(operand);
    }

    public static ExpressionList wrap(Expression operand) {
        return new ListWrapper(operand);
    }
}
