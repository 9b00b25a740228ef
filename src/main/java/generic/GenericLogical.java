/*
 * Marks a generic binary node as logical. isAnd and isOr test the info by identity against
 * ExprInfo.AND and ExprInfo.OR, so for any other info both are false.
 */
package generic;

import core.Expression;
import expr.LogicalOperation;
import info.ExprInfo;

/** "and" / "or" of any operands. */
public class GenericLogical extends GenericBinaryExpression implements LogicalOperation {
    public GenericLogical(Expression left, Expression right, ExprInfo info) {
        super(left, right, info);
    }

    public boolean isAnd() {
        return info == ExprInfo.AND;
    }

    public boolean isOr() {
        return info == ExprInfo.OR;
    }
}
