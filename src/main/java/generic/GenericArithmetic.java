/*
 * Marks a generic binary node as arithmetic through ArithmeticOperation. All evaluation and
 * rebuilding comes from GenericBinaryExpression and its info.
 */
package generic;

import core.Expression;
import expr.ArithmeticOperation;
import info.ExprInfo;

/** + − × ÷ ^ of any operands. */
public class GenericArithmetic extends GenericBinaryExpression implements ArithmeticOperation {
    public GenericArithmetic(Expression left, Expression right, ExprInfo info) {
        super(left, right, info);
    }
}
