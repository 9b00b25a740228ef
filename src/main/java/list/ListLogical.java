/*
 * Combines two list operands with a logical operator through GenericLogical and always reports its
 * type as a list.
 */
package list;

import generic.GenericLogical;
import info.ExprInfo;

/** "and" / "or" of two lists, item by item. */
public class ListLogical extends GenericLogical implements ExpressionList {
    public ListLogical(ExpressionList left, ExpressionList right, ExprInfo info) {
        super(left, right, info);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }
}
