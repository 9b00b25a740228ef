/*
 * Reads a list expression as a flat run of value nodes taken in turn as x and y coordinates. load
 * must run before size or the accessors, and each load replaces what the previous one read.
 */
package wb;

import java.util.ArrayList;
import java.util.List;

import core.EvalContext;
import core.Expression;
import eval.EvalException;
import list.ExpressionList;
import list.ListExpression;
import value.StringNode;
import value.ValueNode;

/**
 * A point list [x0, y0, x1, y1, …] (or [[x0, y0], …]) as (x, y) pairs. Items that are not plain
 * value nodes are evaluated when loaded.
 */
public class GraphFunction {
	private final ExpressionList list;
	private final StringNode xLabel;
	private final List<ValueNode> nodes = new ArrayList<>();

	public GraphFunction(ExpressionList list, StringNode xLabel) {
		this.list = list;
		this.xLabel = xLabel;
	}

	public void load(EvalContext ctx) throws EvalException {
		nodes.clear();
		// The list is cast to ListExpression. A two-item sublist is flattened into its x and y.
		// Any other item, including a sublist of another length, is added as a single node.
		for (Object item : ((ListExpression) list).getItems()) {
			if (item instanceof ListExpression && ((ListExpression) item).size() == 2) {
				for (Object o : ((ListExpression) item).getItems())
					nodes.add(node((Expression) o, ctx));
			} else {
				nodes.add(node((Expression) item, ctx));
			}
		}
	}

	private static ValueNode node(Expression e, EvalContext ctx) {
		return e instanceof ValueNode ? (ValueNode) e : EvalContext.asValue(e.evaluate(ctx));
	}

	public int size() {
		// This rounds up, so 5 nodes give 3 points, and the last point has no y.
		return (nodes.size() + 1) / 2;
	}

	public ValueNode xValueAt(int i) {
		return nodes.get(2 * i);
	}

	public ValueNode yValueAt(int i) {
		// A trailing point's missing y comes back as an EmptyExpression instead of an index error.
		return 2 * i + 1 < nodes.size() ? nodes.get(2 * i + 1) : new core.EmptyExpression(true);
	}

	public StringNode getXLabel() {
		return xLabel;
	}
}
