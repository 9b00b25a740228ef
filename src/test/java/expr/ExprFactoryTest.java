/*
 * Checks how arithmetic expressions are built, printed and evaluated. The factory picks a value,
 * list or generic node from its operands. Printing adds only the parentheses that precedence and
 * associativity need. A progression evaluates its body with the variable bound and then shifts the
 * value by an offset.
 */
package expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import core.EvalContext;
import core.Expression;
import core.Variable;
import generic.GenericArithmetic;
import info.ExprInfo;
import info.UnaryInfo;
import list.ListArithmetic;
import list.ListExpression;
import paging.Progression;
import sb.IntegerValue;
import value.StringNode;
import value.ValueArithmetic;
import value.ValueNode;

public class ExprFactoryTest {
    private static IntegerValue n(long v) {
        return new IntegerValue(v);
    }

    @Test
    public void factoriesPickTheFormByOperands() {
        // Two plain values give a value node, a list operand gives a list node, and a generic
        // operand keeps the generic form.
        Expression sum = ArithmeticOperation.ArithmeticFactory.create(n(1), n(2), ExprInfo.PLUS);
        assertTrue(sum instanceof ValueArithmetic);
        ListExpression list = new ListExpression(Arrays.asList(n(1), n(2)));
        assertTrue(ArithmeticOperation.ArithmeticFactory.create(n(1), list, ExprInfo.PLUS) instanceof ListArithmetic);
        Expression generic = ArithmeticOperation.ArithmeticFactory.create(
                new GenericArithmetic(n(1), n(2), ExprInfo.PLUS), n(3), ExprInfo.TIMES);
        assertTrue(generic instanceof GenericArithmetic);
        // Adding a scalar to a list adds it to each item, so 2+[1,2] gives [3,4], and the generic
        // (1+2)*3 gives 9.
        assertEquals("[3,4]", ExprInfo.PLUS.combine(n(2), list).evaluate(new EvalContext()).toText(true));
        assertEquals("9", generic.evaluate(new EvalContext()).toText(true));
    }

    @Test
    public void printingKeepsPrecedence() {
        Expression x = new StringNode("x", null);
        assertEquals("(1+2)*3", ExprInfo.TIMES.combine(ExprInfo.PLUS.combine(n(1), n(2)), n(3)).toString());
        // Minus is left-associative, so a left-nested difference prints bare and a right-nested
        // one needs parentheses.
        assertEquals("1-2-3", ExprInfo.MINUS.combine(ExprInfo.MINUS.combine(n(1), n(2)), n(3)).toString());
        assertEquals("1-(2-3)", ExprInfo.MINUS.combine(n(1), ExprInfo.MINUS.combine(n(2), n(3))).toString());
        // Power binds tighter than negation, so negating x^2 needs no parentheses, but a negated
        // exponent is wrapped.
        assertEquals("-x^2", UnaryInfo.NEGATE.combine(ExprInfo.POWER.combine(x, n(2))).toString());
        assertEquals("2^(-x)", ExprInfo.POWER.combine(n(2), UnaryInfo.NEGATE.combine(x)).toString());
        Expression square = ExprInfo.POWER.combine(x, n(2));
        assertEquals("3^2", square.substitute(new Variable("x"), n(3)).toString());
    }

    @Test
    public void progressionEvaluatesWithTheVariableBound() {
        ValueNode twiceX = (ValueNode) ExprInfo.TIMES.combine(n(2), new StringNode("x", null));
        Progression p = new Progression.EvaluatedProgression(twiceX, new EvalContext(), new Variable("x"));
        // The expected numbers fit an offset that is added to the body's value: index 3 gives
        // 2*3+1 = 7, and position 0.5 gives 2*0.5+1 = 2.
        p.setOffset(n(1));
        assertEquals("7", p.valueAtIndex(3).toText(true));
        assertEquals("2", p.valueAt(0.5).toText(true));
    }
}
