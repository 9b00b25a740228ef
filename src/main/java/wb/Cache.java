/*
 * Turns function text into a Function holding its kind, axis labels, expression and series, then
 * fills Page2D pages from it. buildPoints samples a page into one Limit, buildSpecials scans those
 * samples for roots, discontinuities and extrema, and the load methods read or extend what was
 * built. Every evaluation binds the parameter by writing it into the shared EvalContext, so calls
 * sharing a context must not overlap. Failures become NaN gaps or MISSING, except under
 * cancellation, which is rethrown.
 */
package wb;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import core.EmptyExpression;
import core.EvalContext;
import core.Expression;
import eval.EvalException;
import list.ExpressionList;
import paging.Contour;
import paging.Function;
import paging.Function.FunctionKind;
import paging.GraphOptions;
import paging.Limit;
import paging.Page2D;
import paging.PointKind;
import paging.PointValue;
import paging.SeriesEntry;
import sb.DoubleValue;
import sb.NumericOps;
import sb.NumericValue;
import sb.Value;
import value.StringNode;
import value.ValueNode;
import vb.ExpressionParser;

/**
 * Computes what the graphs and tables show: functions parsed from their text, the samples of a
 * page at index * step, the special points between them (roots, extrema, discontinuities),
 * intersections of two functions and single values.
 */
public class Cache {
	public static final Object PLAIN = new Object();
	/**
	 * Refinement steps: bisection shrinks its interval by 2^60, and the golden-section search by
	 * about 0.618^60 ≈ 3e-13.
	 */
	private static final int REFINE = 60;

	/**
	 * "y=f(x)" or "f(x)" plots y over x, "x=f(y)" x over y, "r=f(θ)" r over θ (polar) and a list
	 * literal a point list. With extra (the y(t) text) the text is x(t) of a parametric curve.
	 */
	public Function createFunction(String text, EvalContext ctx, Object extra) {
		Function f = new Function();
		f.name = text;
		f.label = text;
		f.dependencies = new HashSet<>();
		// Defaults to y over x. A leading "y=", "x=" or "r=" changes the kind and labels, and only
		// the text after the first '=' is parsed.
		f.kind = FunctionKind.Y_fX;
		f.xLabel = new StringNode("x", null);
		f.yLabel = new StringNode("y", null);
		String body = text == null ? "" : text.trim();
		try {
			// With extra, the y(t) text is built as a base function sharing the t label, and this
			// text is parsed whole as x(t) with no prefix stripped.
			if (extra != null) {
				f.kind = FunctionKind.X_fT;
				f.xLabel = new StringNode("t", null);
				f.base = createFunction((String) extra, ctx, null);
				f.base.kind = FunctionKind.Y_fT;
				f.base.xLabel = f.xLabel;
			} else if (body.matches("y\\s*=.*")) {
				body = body.substring(body.indexOf('=') + 1);
			} else if (body.matches("x\\s*=.*")) {
				body = body.substring(body.indexOf('=') + 1);
				f.kind = FunctionKind.X_fY;
				f.xLabel = new StringNode("y", null);
				f.yLabel = new StringNode("x", null);
			} else if (body.matches("r\\s*=.*")) {
				body = body.substring(body.indexOf('=') + 1);
				f.kind = FunctionKind.R_fA;
				f.xLabel = new StringNode("θ", null);
				f.yLabel = new StringNode("r", null);
			}
			// Blank text gives an EmptyExpression rather than the parser's empty-expression error.
			Expression e = body.trim().isEmpty() ? new EmptyExpression(true) : new ExpressionParser(ctx).parse(body);
			f.expression = e;
			if (e instanceof ExpressionList) {
				f.kind = FunctionKind.P_xy;
				GraphFunction points = new GraphFunction((ExpressionList) e, f.xLabel);
				points.load(ctx);
				f.series = Collections.singletonList(new SeriesEntry(points, null));
			} else {
				f.series = Collections.singletonList(new SeriesEntry(e, null));
			}
		} catch (RuntimeException ex) {
			// Any failure is stored instead of thrown, with the raw text as expression and no
			// series; buildPoints rethrows it when the function is drawn.
			f.error = ex;
			f.expression = new StringNode(text == null ? "" : text, null);
			f.series = Collections.emptyList();
		}
		return f;
	}

	public static double constant(String text, EvalContext ctx, double def) {
		// A blank bound falls back to def, so an unset start gives negative infinity and no lower
		// limit.
		if (text == null || text.trim().length() == 0)
			return def;
		ExpressionParser parser = new ExpressionParser(ctx);
		return NumericOps.toDouble(parser.evaluate(parser.parse(text)).evaluate(ctx));
	}

	/**
	 * f at p, NaN where it has no real value.
	 */
	private static double at(Function f, EvalContext ctx, double p) {
		ctx.checkCancelled();
		// The parameter stays bound in ctx after return, so the context keeps the last point
		// evaluated.
		ctx.set(f.xLabel.getName(), new DoubleValue(p));
		return NumericOps.toDouble(EvalContext.asValue(((Expression) f.expression).evaluate(ctx)));
	}

	private static double value(ValueNode node, EvalContext ctx) {
		return NumericOps.toDouble(node.evaluate(ctx));
	}

	/**
	 * The value that crosses zero for roots: y of y=f(x), x of x=f(y).
	 */
	private static double dependent(Function f, PointValue p) {
		return f.kind == FunctionKind.X_fY || f.kind == FunctionKind.X_fT ? p.x : p.y;
	}

	/**
	 * Keeps position as the parameter and swaps the coordinates for x=f(y): x=y² at p=2 gives the
	 * point (4, 2).
	 */
	private static PointValue point(Function f, double p, double v, PointKind kind) {
		return f.kind == FunctionKind.X_fY ? new PointValue(v, p, p, kind) : new PointValue(p, v, p, kind);
	}

	/**
	 * Samples the page at index * step, from its start to its end inclusive (so pages join),
	 * within the domain. A sample that fails to evaluate is a gap; a page where all fail throws.
	 */
	public void buildPoints(Page2D page, GraphOptions options, Function f, EvalContext ctx) {
		if (f.error != null)
			throw f.error;
		Limit limit = new Limit();
		BigDecimal step = new BigDecimal(options.step);
		// A point list takes the points whose x lies in [lo, hi), the page bounds times step, then
		// sorts them, since list order need not follow x.
		if (f.kind == FunctionKind.P_xy) {
			GraphFunction points = (GraphFunction) f.series.get(0).getFunction();
			double lo = page.getStart() * step.doubleValue(), hi = page.getEnd() * step.doubleValue();
			for (int i = 0; i < points.size(); i++) {
				double x = value(points.xValueAt(i), ctx), y = value(points.yValueAt(i), ctx);
				if (x >= lo && x < hi)
					limit.samples.add(new PointValue(x, y, x, PointKind.None));
			}
			Collections.sort(limit.samples);
		} else {
			// Other kinds sample every index from start to end inclusive, so neighbouring pages
			// share their boundary sample.
			double lo = constant(options.start, ctx, Double.NEGATIVE_INFINITY), hi = constant(options.end, ctx, Double.POSITIVE_INFINITY);
			RuntimeException failure = null;
			int failed = 0;
			for (long i = page.getStart(); i <= page.getEnd(); i++) {
				// The product is formed in BigDecimal and converted once, so p is the double
				// nearest the exact product of i and step.
				double p = new BigDecimal(i).multiply(step).doubleValue();
				double v = Double.NaN, w = Double.NaN;
				// Samples outside the domain stay NaN but are still added, keeping one sample per
				// index.
				if (p >= lo && p <= hi) {
					try {
						v = at(f, ctx, p);
						if (f.kind == FunctionKind.X_fT)
							w = at(f.base, ctx, p);
						// Polar r(θ) becomes x = r cos θ and y = r sin θ. w is taken before v is
						// overwritten, so r=2 at θ=π/2 gives about (0, 2).
						if (f.kind == FunctionKind.R_fA) {
							w = v * Math.sin(p);
							v *= Math.cos(p);
						}
					} catch (EvalException e) {
						// A cancellation propagates; any other failure leaves this sample as a NaN
						// gap.
						if (ctx.isCancelled())
							throw e;
						failure = e;
						failed++;
					}
				}
				limit.samples.add(f.kind == FunctionKind.X_fT || f.kind == FunctionKind.R_fA ? new PointValue(v, w, p, PointKind.None) : point(f, p, v, PointKind.None));
			}
			// Throws only when every sample failed. Out-of-domain samples count in the size but
			// never as failures, so a page reaching past the domain does not throw here.
			if (failure != null && failed == limit.samples.size())
				throw failure;
		}
		List<Limit> paths = new ArrayList<>();
		paths.add(limit);
		page.setPaths(paths);
	}

	public void prepare(Page2D page, GraphOptions options, Function f, EvalContext ctx) {
		buildPoints(page, options, f, ctx);
	}

	/**
	 * Roots where the samples change sign (a sign change that does not close in on zero is a
	 * discontinuity), minima and maxima where the slope does, each refined between its samples.
	 */
	public void buildSpecials(Page2D page, GraphOptions options, Function f, EvalContext ctx) {
		// Only explicit functions get special points; parametric curves, polar curves and point
		// lists keep none.
		if (f.kind != FunctionKind.Y_fX && f.kind != FunctionKind.X_fY)
			return;
		for (Object o : page) {
			Limit limit = (Limit) o;
			List<PointValue> s = limit.samples;
			List<PointValue> found = new ArrayList<>();
			// A failing pair is skipped unless cancelled, so one bad point does not hide the
			// others on the page.
			for (int i = 0; i + 1 < s.size(); i++) {
				try {
					special(f, ctx, s, i, found);
				} catch (EvalException e) {
					if (ctx.isCancelled())
						throw e;
				}
			}
			limit.setPoints(found);
		}
	}

	private static void special(Function f, EvalContext ctx, List<PointValue> s, int i, List<PointValue> found) {
				PointValue a = s.get(i), b = s.get(i + 1);
				double va = dependent(f, a), vb = dependent(f, b);
				// Only the left sample is tested for an exact zero, so a zero at b is reported
				// once, by the next pair.
				if (va == 0) {
					found.add(point(f, a.position, 0, PointKind.Root));
				} else if (va * vb < 0) {
					double r = bisect(f, ctx, null, a.position, b.position, va);
					double vr = at(f, ctx, r);
					// A sign change whose refined value is still far from zero is a jump: va=-1,
					// vb=3 and vr=0.5 give 0.5 > 3e-6, so it is a discontinuity at its value.
					boolean jump = Math.abs(vr) > 1e-6 * Math.max(1, Math.max(Math.abs(va), Math.abs(vb)));
					found.add(point(f, r, jump ? vr : 0, jump ? PointKind.DiscontinuityV : PointKind.Root));
				}
				// A page's first sample has its neighbour on the page before: evaluate it here.
				double pp = i > 0 ? s.get(i - 1).position : 2 * a.position - b.position;
				// For the first sample, the missing neighbour is mirrored to a minus (b - a) and
				// evaluated directly.
				double vp = i > 0 ? dependent(f, s.get(i - 1)) : at(f, ctx, pp);
				// A change in the sign of the slope is an extremum: vp=1, va=3, vb=2 give 2 × (−1)
				// < 0, and va > vp marks a maximum. NaN neighbours rule it out, and the search
				// spans from pp to b.
				if ((va - vp) * (vb - va) < 0 && !Double.isNaN(vp) && !Double.isNaN(vb)) {
					boolean max = va > vp;
					double m = extremum(f, ctx, pp, b.position, max);
					found.add(point(f, m, at(f, ctx, m), max ? PointKind.Max : PointKind.Min));
				}
	}

	/**
	 * Where f (minus g, if given) crosses zero between p0 and p1; v0 is its value at p0.
	 */
	private static double bisect(Function f, EvalContext ctx, Function g, double p0, double p1, double v0) {
		for (int k = 0; k < REFINE; k++) {
			double m = (p0 + p1) / 2;
			// With g given, the bisection runs on f − g, which finds intersections.
			double vm = at(f, ctx, m) - (g != null ? at(g, ctx, m) : 0);
			// An exact zero or an undefined midpoint ends the search at that midpoint.
			if (vm == 0 || Double.isNaN(vm))
				return m;
			// Keeps the end whose sign matches v0, so the crossing stays inside [p0, p1].
			if ((vm < 0) == (v0 < 0)) {
				p0 = m;
				v0 = vm;
			} else {
				p1 = m;
			}
		}
		return (p0 + p1) / 2;
	}

	private static double extremum(Function f, EvalContext ctx, double p0, double p1, boolean max) {
		double g = (Math.sqrt(5) - 1) / 2;
		for (int k = 0; k < REFINE; k++) {
			// Places two interior points at golden-ratio fractions of the interval and cuts off
			// the end next to the worse of the two.
			double a = p1 - g * (p1 - p0), b = p0 + g * (p1 - p0);
			double fa = at(f, ctx, a), fb = at(f, ctx, b);
			if ((fa > fb) == max)
				p1 = b;
			else
				p0 = a;
		}
		return (p0 + p1) / 2;
	}

	/**
	 * The points where two functions of one kind meet on a page, from the samples they share.
	 */
	public Contour loadIntersection(Page2D first, Page2D second, Function f, Function g, EvalContext ctx) {
		Contour contour = new Contour();
		contour.nodes = new ArrayList();
		List pa = first.getPaths(), pb = second.getPaths();
		if (pa == null || pb == null || pa.isEmpty() || pb.isEmpty())
			return contour;
		List<PointValue> a = ((Limit) pa.get(0)).samples, b = ((Limit) pb.get(0)).samples;
		// Samples are paired by index, so both pages must come from the same start and step; only
		// each page's first path is read.
		for (int i = 0; i + 1 < Math.min(a.size(), b.size()); i++) {
			double d0 = dependent(f, a.get(i)) - dependent(g, b.get(i));
			double d1 = dependent(f, a.get(i + 1)) - dependent(g, b.get(i + 1));
			double p;
			// Takes an exact meeting at the left sample, or a sign change of f − g refined by
			// bisection; the point's value comes from f.
			if (d0 == 0)
				p = a.get(i).position;
			else if (d0 * d1 < 0)
				p = bisect(f, ctx, g, a.get(i).position, a.get(i + 1).position, d0);
			else
				continue;
			contour.nodes.add(point(f, p, at(f, ctx, p), PointKind.Intersection));
		}
		return contour;
	}

	/**
	 * The roots of a function on a page, as its own contour.
	 */
	public Contour loadRoot(Page2D page, Function f, EvalContext ctx) {
		Contour contour = new Contour();
		contour.nodes = new ArrayList();
		for (Object o : page) {
			List<PointValue> points = ((Limit) o).getPoints();
			if (points != null)
				for (PointValue p : points)
					if (p.kind == PointKind.Root)
						contour.nodes.add(p);
		}
		return contour;
	}

	/**
	 * The value of f where its parameter is at (an axis intercept), if the page covers at.
	 */
	public void loadIntercept(Page2D page, double at, Function f, EvalContext ctx) {
		for (Object o : page) {
			Limit limit = (Limit) o;
			List<PointValue> s = limit.samples;
			// The range is half-open, so an at on the boundary two pages share is added only on
			// the later page.
			if (!s.isEmpty() && s.get(0).position <= at && at < s.get(s.size() - 1).position) {
				List<PointValue> points = limit.getPoints() != null ? new ArrayList<>(limit.getPoints()) : new ArrayList<PointValue>();
				points.add(point(f, at, at(f, ctx, at), PointKind.Intercept));
				limit.setPoints(points);
			}
			limit.accept(at);
		}
	}

	/**
	 * Where a parametric coordinate crosses at on the page.
	 */
	public void loadParametricIntercept(Page2D page, double at, Function f, EvalContext ctx) {
		for (Object o : page) {
			Limit limit = (Limit) o;
			List<PointValue> s = limit.samples;
			List<PointValue> points = limit.getPoints() != null ? new ArrayList<>(limit.getPoints()) : new ArrayList<PointValue>();
			for (int i = 0; i + 1 < s.size(); i++) {
				double v0 = dependent(f, s.get(i)) - at, v1 = dependent(f, s.get(i + 1)) - at;
				if (v0 * v1 < 0) {
					// Interpolates the parameter linearly: positions 0 and 1 with v0=-1 and v1=3
					// give t = 0.25. The point carries the coordinates of the earlier sample.
					double t = (s.get(i).position * v1 - s.get(i + 1).position * v0) / (v1 - v0);
					points.add(new PointValue(s.get(i).x, s.get(i).y, t, PointKind.Intercept));
				}
			}
			limit.setPoints(points);
			limit.accept(at);
		}
	}

	public Value evaluate(ValueNode node, EvalContext ctx) {
		try {
			return node.evaluate(ctx);
		} catch (EvalException e) {
			return DoubleValue.MISSING;
		}
	}

	/**
	 * node (an expression, or a point list: the y of its point at x) with var bound to x.
	 */
	public Value evaluateAt(Object node, EvalContext ctx, StringNode var, NumericValue x) {
		if (x == null)
			return DoubleValue.MISSING;
		try {
			// A point list answers only for an x equal to one of its points, giving that point's
			// y; a null x gives MISSING before this.
			if (node instanceof GraphFunction) {
				GraphFunction points = (GraphFunction) node;
				for (int i = 0; i < points.size(); i++)
					if (NumericOps.toDouble(points.xValueAt(i).evaluate(ctx)) == x.doubleValue())
						return points.yValueAt(i).evaluate(ctx);
				return DoubleValue.MISSING;
			}
			// Binds var in ctx as at() does, so the binding outlasts the call.
			ctx.set(var.getName(), x);
			return EvalContext.asValue(((Expression) node).evaluate(ctx));
		} catch (EvalException e) {
			return DoubleValue.MISSING;
		}
	}
}
