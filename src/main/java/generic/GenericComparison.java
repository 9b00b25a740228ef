/*
 * Marks a generic binary node as a comparison. isStrict compares the info by identity, so it is
 * true only for ExprInfo.LESS and ExprInfo.GREATER, and false for any other instance, whatever its
 * symbol.
 */
package generic;

import core.Expression;
import expr.Comparison;
import info.ExprInfo;

/** A comparison of any operands; 1 when it holds, else 0. */
public class GenericComparison extends GenericBinaryExpression implements Comparison {
    public GenericComparison(Expression left, Expression right, ExprInfo info) {
        super(left, right, info);
    }

    public boolean isStrict() {
        return info == ExprInfo.LESS || info == ExprInfo.GREATER;
    }
}
