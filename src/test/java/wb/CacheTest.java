/*
 * Tests Cache end to end: a function is made from text, and load builds points and specials for
 * each page that PointSource(100) gives over -300 to 300, marking each loaded and active. The page
 * set is then asked for extrema, roots or intersections with known answers. One test checks that
 * bad text throws only once points are built, and one checks the sin(xy) values that MeshCache
 * stores.
 */
package wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import compute.MeshBuffer;
import core.EvalContext;
import mesh.MeshCache;
import paging.Contour;
import paging.Function;
import paging.GraphConstants;
import paging.GraphOptions;
import paging.MeshSource;
import paging.Page2D;
import paging.Page2DSet;
import paging.Page3D;
import paging.PageCache;
import paging.PointSource;
import paging.PointValue;
import sb.DecimalValue;

public class CacheTest {
	private final Cache cache = new Cache();
	private final EvalContext ctx = new EvalContext();
	private final GraphOptions options = new GraphOptions(null, null, "0.01", GraphConstants.TextEncoding.NONE);

	private Page2DSet load(Function f) {
		Page2DSet pages = new PointSource(100).getPages(-300, 300);
		for (Page2D page : pages) {
			cache.buildPoints(page, options, f, ctx);
			cache.buildSpecials(page, options, f, ctx);
			page.loaded = page.active = true;
		}
		return pages;
	}

	@Test
	public void sineHasItsMaximumAtHalfPi() {
		// Sine has one extremum in [0, 3]: its maximum at π/2 ≈ 1.5708 with y = 1, since the
		// minimum at 3π/2 ≈ 4.71 lies outside.
		List<PointValue> max = new ArrayList<>(load(cache.createFunction("sin x", ctx, null)).findExtrema(0, 3));
		assertEquals(1, max.size());
		assertEquals(Math.PI / 2, max.get(0).x, 1e-6);
		assertEquals(1, max.get(0).y, 1e-9);
	}

	@Test
	public void rootsOfAParabolaAreFound() {
		// x² − 1 = 0 at x = −1 and x = 1, both inside [−3, 3], and they are expected in ascending
		// order.
		List<PointValue> roots = new ArrayList<>(load(cache.createFunction("x^2-1", ctx, null)).findRootsBetween(-3, 3));
		assertEquals(2, roots.size());
		assertEquals(-1, roots.get(0).x, 1e-9);
		assertEquals(1, roots.get(1).x, 1e-9);
	}

	@Test
	public void intersectionOfTwoFunctions() {
		// g is written with y= and f is bare, so createFunction must take both forms; x² = x + 2
		// gives (x − 2)(x + 1) = 0, so x = −1 and x = 2.
		Function f = cache.createFunction("x^2", ctx, null), g = cache.createFunction("y=x+2", ctx, null);
		Page2DSet a = load(f), b = load(g);
		List<Double> xs = new ArrayList<>();
		for (Page2D page : a) {
			// Both sets come from the same source and range, so each page of a has a page of b
			// under the same key.
			Contour c = cache.loadIntersection(page, b.pageFor(page.key), f, g, ctx);
			for (Object p : c.nodes)
				xs.add(((PointValue) p).x);
		}
		assertEquals(2, xs.size());
		assertEquals(-1, xs.get(0), 1e-9);
		assertEquals(2, xs.get(1), 1e-9);
	}

	@Test
	public void invalidTextFailsWhenPointsAreBuilt() {
		Function f = cache.createFunction("sin(", ctx, null);
		try {
			cache.buildPoints(new Page2D(0, 10), options, f, ctx);
			fail();
		} catch (RuntimeException e) {
			assertNotNull(e.getMessage());
		}
	}

	@Test
	public void meshHoldsZAtEachCell() {
		MeshCache meshes = new MeshCache();
		BigDecimal step = new BigDecimal("0.25");
		for (Page3D page : new PageCache(10, 10, 1).getRegion(0, 10, 0, 10)) {
			meshes.build(page, new MeshSource(null, null, null, null, new DecimalValue(step), new DecimalValue(step), false),
					new MeshBuffer(ctx), meshes.parse("sin(xy)", null));
			// With step 0.25, cell (4, 8) lies at 4·0.25 = 1 and 8·0.25 = 2, so sin(xy) = sin 2 on
			// every page of the region.
			assertEquals(Math.sin(2), page.cellAt(4, 8).value, 1e-12);
		}
	}
}
