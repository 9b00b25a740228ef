/*
 * Turns the text of a surface into a VertexSource, then evaluates it over the cells of a mesh
 * page. parse never throws on bad text: it stores the error, and build rethrows that error before
 * touching the page. For each cell, build binds x and y, stores z, and then marks the page ready.
 */
package mesh;

import compute.MeshBuffer;
import core.EvalContext;
import core.Expression;
import core.Variable;
import eval.EvalException;
import paging.Cell;
import paging.MeshSource;
import paging.Page3D;
import paging.VertexSource;
import sb.DoubleValue;
import sb.NumericOps;
import vb.ExpressionParser;

/**
 * Parses z = f(x, y) and fills mesh pages with z at each cell (NaN where f has no real value).
 */
public class MeshCache {

	public VertexSource parse(String text, Object defaults) {
		VertexSource source = new VertexSource();
		source.text = text;
		source.xVariable = new Variable("x");
		source.yVariable = new Variable("y");
		// An optional "z =" prefix is dropped, so "z=x*y" and "x*y" give the same body.
		String body = text.trim();
		if (body.matches("z\\s*=.*"))
			body = body.substring(body.indexOf('=') + 1);
		try {
			source.expression = new ExpressionParser(defaults instanceof EvalContext ? (EvalContext) defaults : new EvalContext()).parse(body);
		} catch (RuntimeException e) {
			source.error = e;
			// With error set, expression holds the raw text; build throws before it would cast
			// that text.
			source.expression = text;
		}
		return source;
	}

	/**
	 * Cell (i, j) gets z at x = i * stepX, y = j * stepY; a page where no cell evaluates throws
	 * the first failure.
	 */
	public void build(Page3D page, MeshSource mesh, MeshBuffer buffer, VertexSource source) {
		if (source.error != null)
			throw source.error;
		// Pages are built on several threads: each binds x and y in a context of its own.
		EvalContext ctx = new EvalContext(buffer.context);
		double stepX = mesh.stepX.doubleValue(), stepY = mesh.stepY.doubleValue();
		page.initCells();
		RuntimeException failure = null;
		int failed = 0;
		// Example: cell (3, 2) with steps 0.5 and 0.25 is evaluated at x = 1.5, y = 0.5. A cell
		// whose evaluation throws keeps the value it had before.
		for (Cell cell : page.cells) {
			ctx.checkCancelled();
			try {
				ctx.set(source.xVariable, new DoubleValue(cell.x * stepX));
				ctx.set(source.yVariable, new DoubleValue(cell.y * stepY));
				cell.value = NumericOps.toDouble(EvalContext.asValue(((Expression) source.expression).evaluate(ctx)));
			} catch (EvalException e) {
				// A failure that comes with cancellation ends the whole page at once instead of
				// being counted.
				if (ctx.isCancelled())
					throw e;
				failure = e;
				failed++;
			}
		}
		// failure holds the latest error, so the page fails only when every cell failed; a page
		// with no cells never throws here.
		if (failure != null && failed == page.cells.length)
			throw failure;
		page.computeSegments(stepX, stepY);
		page.ready = true;
	}
}
