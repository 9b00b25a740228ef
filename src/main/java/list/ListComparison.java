/*
 * A comparison node whose operands are both typed as lists. It reports LIST as its type and gives
 * 1 or 0 item by item.
 */
package list;

import generic.GenericComparison;
import info.ExprInfo;

/** A comparison of two lists, item by item. */
public class ListComparison extends GenericComparison implements ExpressionList {
    public ListComparison(ExpressionList left, ExpressionList right, ExprInfo info) {
        super(left, right, info);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }
}
