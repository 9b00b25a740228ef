/*
 * Serves both as a list literal in an expression tree and as an evaluated result. evaluate, reduce
 * and substitute each build a new ListExpression item by item and leave this one unchanged.
 * combine is the shared broadcasting rule used by the generic operator nodes, and it recurses so
 * that nested lists are handled. The item list is raw: a literal holds Expressions and an
 * evaluated list holds EvalResults, and the casts assume whichever one is present.
 */
package list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import core.EvalContext;
import core.EvalResult;
import core.Expression;
import core.Variable;
import eval.EvalException;
import expr.ListUtil;
import sb.Value;

/**
 * A list literal [a,b,…]. Evaluating it gives a ListExpression of the items' results.
 */
public class ListExpression implements ExpressionList, EvalResult {
    /**
     * The list passed in is kept as it is, not copied, so later changes to it show here.
     */
    private final List items;

    public ListExpression(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public EvalResult evaluate(EvalContext ctx) {
        List result = new ArrayList();
        for (Object item : items)
            result.add(((Expression) item).evaluate(ctx));
        return new ListExpression(result);
    }

    /**
     * Applies f to two results: item by item for two lists of one size, to every item beside a
     * single value, or to two values.
     */
    public static EvalResult combine(EvalResult a, EvalResult b, BiFunction<Value, Value, Value> f) {
        boolean la = a instanceof ListExpression, lb = b instanceof ListExpression;
        // With two single values, f is called exactly once.
        if (!la && !lb)
            return f.apply(EvalContext.asValue(a), EvalContext.asValue(b));
        // The length comes from whichever side is a list.
        int n = la ? ((ListExpression) a).size() : ((ListExpression) b).size();
        // Example: [1,2] with [3,4,5] throws. [1,2] with [3,4] gives [f(1,3), f(2,4)].
        if (la && lb && ((ListExpression) b).size() != n)
            throw new EvalException("Lists differ in size");
        List result = new ArrayList();
        for (int i = 0; i < n; i++)
            result.add(combine(la ? (EvalResult) ((ListExpression) a).items.get(i) : a,
                    lb ? (EvalResult) ((ListExpression) b).items.get(i) : b, f));
        return new ListExpression(result);
    }

    public boolean matches(Expression another) {
        // Uses List.equals, so items are compared with their own equals, in order.
        return another instanceof ListExpression && items.equals(((ListExpression) another).items);
    }

    public boolean matchesStrict(Expression another) {
        return another instanceof ListExpression && ListUtil.sameElements(items, ((ListExpression) another).items);
    }

    public int precedence() {
        return 200;
    }

    public Expression reduce() {
        List result = new ArrayList();
        for (Object item : items)
            result.add(((Expression) item).reduce());
        return new ListExpression(result);
    }

    public ExpressionType type() {
        return ExpressionType.LIST;
    }

    /**
     * parentPrecedence is ignored, because the brackets already mark where the list starts and
     * ends.
     */
    public void appendTo(StringBuilder builder, int parentPrecedence) {
        builder.append(format(false));
    }

    public String format(boolean reformat) {
        // Example: items 1 and 2 give "[1,2]" with no spaces, and an empty list gives "[]".
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0)
                builder.append(",");
            builder.append(((Expression) items.get(i)).format(reformat));
        }
        return builder.append("]").toString();
    }

    public String toText(boolean plain) {
        return format(plain);
    }

    public Expression substitute(Variable variable, Expression substitute) {
        List result = new ArrayList();
        for (Object item : items)
            result.add(((Expression) item).substitute(variable, substitute));
        return new ListExpression(result);
    }

    public boolean equals(Object another) {
        // equals follows matches, and hashCode comes from the items, so equal lists hash alike.
        return another instanceof ListExpression && matches((ListExpression) another);
    }

    public int hashCode() {
        return items.hashCode();
    }

    public String toString() {
        return format(false);
    }
}
