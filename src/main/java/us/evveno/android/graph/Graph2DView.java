/*
 * Draws a pannable, zoomable plot of the data source's items and keeps each curve loaded for the
 * region around the screen. updateData and the first size change call rebuild. rebuild replaces
 * the LegendModel with one GraphLoader per non-blank item plus an intersection interceptor, then
 * load asks every loader for the sample range around the view. Loader callbacks post refreshes and
 * updates back to the view, which redraws from model, the volatile field it shares with those
 * callbacks. Gestures change centerX, centerY and scale. A pan, or a zoom that keeps the sample
 * step, only reloads; a zoom that changes the step rebuilds everything.
 */
package us.evveno.android.graph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;

import app.expr.RangeValidator;
import cb.ErrorInfo;
import cb.Preferences;
import core.EvalContext;
import formula.ExpressionBuilder;
import formula.RenderContext;
import formula.RenderOptions;
import formula.RenderedExpression;
import paging.Function;
import paging.GraphConstants;
import paging.GraphOptions;
import paging.Limit;
import paging.Page2D;
import paging.Page2DSet;
import paging.PointSource;
import paging.PointValue;
import sa.WriterOutput;
import ua.ColorValue;
import ub.ExpressionWriter;
import us.evveno.android.calc.edu.R;
import us.evveno.android.lib.AppServices;
import util.PreferenceUtils;
import wb.Cache;

/**
 * The 2D graph: axes, grid and labels, the curves of the items loaded page by page, the special
 * points the menu asks for, pan, pinch zoom and trace. x = centerX + (px - width/2) * scale and
 * y = centerY - (py - height/2) * scale.
 */
public class Graph2DView extends BaseGraphView {

	/**
	 * Runs a fling: each frame moves the centre by what the scroller moved.
	 */
	public static class Redrawer {
		final Graph2DView view;
		final OverScroller scroller;
		/**
		 * Scroller position at the previous frame. onFling resets both to 0 because each fling
		 * starts the scroller at the origin, so the first frame's delta is the whole distance
		 * moved so far.
		 */
		int lastX, lastY;

		Redrawer(Graph2DView view) {
			this.view = view;
			this.scroller = new OverScroller(view.getContext());
		}

		public static void redraw(Redrawer r) {
			// computeScrollOffset advances the fling and returns false once it has ended or been
			// stopped by onDown, so no further frame is posted from here and the chain ends.
			if (r.scroller.computeScrollOffset()) {
				int x = r.scroller.getCurrX(), y = r.scroller.getCurrY();
				// Only the change since the last frame is applied, because moveBy is relative;
				// e.g. positions 0, 30, 55 give moves of 30 and then 25 pixels.
				r.view.moveBy(x - r.lastX, y - r.lastY);
				r.lastX = x;
				r.lastY = y;
				r.view.postOnAnimation(new RunnableRefresher(r));
			}
		}
	}

	/**
	 * Receives one item's loader events. Every event that changes what is drawn is posted to the
	 * view, so the redraw runs on the UI thread whichever thread reports it.
	 */
	private final class ItemListener implements GraphLoadListener {
		private final LegendModel.LegendItem item;

		ItemListener(LegendModel.LegendItem item) {
			this.item = item;
		}

		public void onPointsLoaded(Page2D page) {
			post(new Graph2DViewRefresher(Graph2DView.this));
		}

		public void onSpecialsLoaded(Page2D page) {
			// Copied to a local because clearGraphs can set the volatile field to null between the
			// check and the call.
			Graph2DInterceptor i = interceptor;
			if (settings.isShowLabels() && i != null)
				i.scheduleIntersections(item, page);
			post(new Graph2DViewRefresher(Graph2DView.this));
		}

		public void onLoadFailed(ErrorInfo info) {
			// Only records the error, on the item and on the view; update is what shows the error
			// view, from errorInfo.
			item.info = info;
			errorInfo = info;
		}

		public void onLoadStarted() {
			post(() -> {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			});
		}

		public void onLoadFinished() {
			post(new Graph2DViewUpdater(Graph2DView.this));
		}

		public void onGraphReplaced(Page2D oldPage, Page2D page) {
			post(new Graph2DViewRefresher(Graph2DView.this));
		}
	}

	/**
	 * Target spacing in pixels between curve samples; rebuild and zoom derive the sample step as
	 * nice(SAMPLE_PIXELS * scale).
	 */
	private static final int SAMPLE_PIXELS = 2;
	private final GraphSettings settings = new GraphSettings();
	private GraphStyle style;
	private final Paint gridPaint = new Paint(), axisPaint = new Paint(), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG), pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private final Redrawer redrawer;
	private final RenderContext legendContext;
	private final Drawable legendBackground, warningIcon;
	private final int legendPadding;
	/**
	 * View state in graph units: the point at the view's centre, and graph units per pixel. scale
	 * stays 0 until the first size change or a restore sets it, and rebuild and drawContent return
	 * early while it is not positive.
	 */
	private double centerX, centerY, scale;
	/**
	 * Sample spacing the current loaders were built with; zoom compares a fresh nice value with it
	 * to choose between rebuild and load.
	 */
	private BigDecimal step;
	/**
	 * Text from the domain dialog, null when no domain is set. Parametric items use it as their t
	 * range, and polar items ignore it.
	 */
	private String domainStart, domainEnd;
	private GraphDataSource dataSource;
	/**
	 * Replaced whole by rebuild and clearGraphs rather than changed in place, and read both by
	 * drawing and by loader callbacks, hence volatile; drawContent and traceAt copy model.items to
	 * a local before looping.
	 */
	volatile LegendModel model = new LegendModel();
	private volatile Graph2DInterceptor interceptor;
	private boolean showGrid = true, polar;
	/**
	 * Compared with the model position in drawContent to draw that curve 5 px wide instead of 3.
	 */
	private int selectedIndex;
	/**
	 * The sample picked by the last tap, marked and labelled by drawContent; null when none.
	 */
	private PointValue trace;

	public Graph2DView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		style = GraphStyle.fromAttributes(context, attrs);
		gridPaint.setColor(style.gridColor);
		axisPaint.setColor(style.axisColor);
		axisPaint.setStrokeWidth(2);
		textPaint.setColor(style.textColor);
		textPaint.setTextSize(style.textSize);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(3);
		pointPaint.setColor(style.errorColor);
		redrawer = new Redrawer(this);
		legendContext = new RenderContext(getResources().getDisplayMetrics());
		// 4 dp in pixels, e.g. 8 px at density 2. It pads the legend and sets its offset from the
		// corner.
		legendPadding = Math.round(4 * getResources().getDisplayMetrics().density);
		legendContext.setPadding(new Rect(legendPadding, legendPadding, legendPadding, legendPadding));
		// The background of the 3D table's legend rows; with it the legend stacks its items.
		legendBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.legend_item_background, context.getTheme()).mutate();
		warningIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_warning, context.getTheme());
		// Pinch zooms about the fingers' focus point, so the graph point under it stays in place.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, so redraw sees computeScrollOffset return
				// false and stops posting frames.
				redrawer.scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are old minus new position, so dragging left gives a positive
				// dx and moves the centre right, and the content follows the finger.
				moveBy((int) dx, (int) dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because moveBy takes scroll distances, which run
				// opposite to the finger. The bounds are unlimited, so only the scroller's slowing
				// or a new touch ends the fling.
				redrawer.lastX = redrawer.lastY = 0;
				redrawer.scroller.fling(0, 0, (int) -vx, (int) -vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
				postOnAnimation(new RunnableRefresher(redrawer));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap restores the initial view: 20 units across, centred on the origin.
				resetView();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap, not the first tap of a double tap, picks the nearest
				// sample to trace.
				traceAt(e.getX(), e.getY());
				return true;
			}
		});
	}

	public static void refresh(Graph2DView view) {
		view.requestRedraw();
	}

	public static void update(Graph2DView view) {
		// Hides the progress bar, and shows the error view only while errorInfo is set by a failed
		// load.
		if (view.progressBar != null)
			view.progressBar.setVisibility(View.GONE);
		if (view.errorView != null)
			view.errorView.setVisibility(view.errorInfo != null ? View.VISIBLE : View.GONE);
		view.requestRedraw();
	}

	public static void updateButtonState(RangeValidator first, RangeValidator second, Button button, boolean valid) {
		// OK is enabled only while both the x range and the t range are valid, whichever box is
		// checked.
		button.setEnabled(first.isValid() && second.isValid());
	}

	/**
	 * The domain dialog's OK: a checked box limits x to [min, max]; the second sets the
	 * parameter range of parametric curves.
	 */
	public static void applyOptions(Graph2DView view, CheckBox domainCheck, CheckBox paramCheck, EditText minEdit, boolean hasDomain,
			EditText maxEdit, EditText tMinEdit, boolean hasParam, EditText tMaxEdit, DialogInterface dialog, int which) {
		// The x domain wins when both boxes are checked. With neither checked, both ends become
		// null, which removes the limit at the next rebuild.
		if (hasDomain && domainCheck.isChecked()) {
			view.domainStart = minEdit.getText().toString();
			view.domainEnd = maxEdit.getText().toString();
		} else if (hasParam && paramCheck.isChecked()) {
			view.domainStart = tMinEdit.getText().toString();
			view.domainEnd = tMaxEdit.getText().toString();
		} else {
			view.domainStart = view.domainEnd = null;
		}
		dialog.dismiss();
		// This calls rebuild rather than load because the domain is fixed into each loader's
		// GraphOptions when the loader is made.
		view.rebuild();
	}

	public GraphSettings getSettings() {
		return settings;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * The roots, extrema and intersections shown now, in the visible x range.
	 */
	public List<PointValue> getPointsList() {
		List<PointValue> points = new ArrayList<>();
		// Visible x range, e.g. -10 to 10 for a 400 px wide view at scale 0.05 centred on 0.
		double x0 = toX(0), x1 = toX(getWidth());
		for (LegendModel.LegendItem item : model.items) {
			Page2DSet pages = item.pages;
			if (pages == null)
				continue;
			// Each kind of point is gated by a setting that applyPreferences loads: roots by
			// showRoots (isAutoScale), extrema by showCriticals (isShowAxes), intersections by
			// showIntersections (isShowLabels).
			if (settings.isAutoScale())
				points.addAll(pages.findRootsBetween(x0, x1));
			if (settings.isShowAxes())
				points.addAll(pages.findExtrema(x0, x1));
			if (settings.isShowLabels())
				points.addAll(pages.findIntersectionsBetween(x0, x1));
		}
		return points;
	}

	public void showPointsList() {
		List<PointValue> points = getPointsList();
		// One line per point: its kind, then both coordinates rounded by format.
		String[] lines = new String[points.size()];
		for (int i = 0; i < lines.length; i++) {
			PointValue p = points.get(i);
			lines[i] = p.kind + " (" + format(p.x) + ", " + format(p.y) + ")";
		}
		new AlertDialog.Builder(getContext()).setTitle(R.string.graph_points_list_menu).setItems(lines, null)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showDomainDialog() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		CheckBox domainCheck = new CheckBox(context), paramCheck = new CheckBox(context);
		domainCheck.setText("x");
		paramCheck.setText("t");
		// Both pairs start from the same stored domain text, or else from their own defaults. Only
		// the x box can start checked, and only when a domain is set.
		EditText min = number(context, domainStart, "-10"), max = number(context, domainEnd, "10");
		EditText tMin = number(context, domainStart, "0"), tMax = number(context, domainEnd, "6.2832");
		domainCheck.setChecked(domainStart != null);
		layout.addView(domainCheck);
		layout.addView(min);
		layout.addView(max);
		layout.addView(paramCheck);
		layout.addView(tMin);
		layout.addView(tMax);
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.graph_domain_menu).setView(layout)
				.setPositiveButton(android.R.string.ok, new GraphOptionsClickListener(this, domainCheck, paramCheck, min, true, max, tMin, true, tMax))
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
		// getButton returns the OK button only once the dialog is shown, so the validators are
		// wired after show.
		RangeValidator first = new RangeValidator(min, max), second = new RangeValidator(tMin, tMax);
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		first.setListener(new ButtonCheckedListener(first, second, ok));
		second.setListener(new ButtonCheckedListener(first, second, ok));
	}

	private static EditText number(Context context, String text, String def) {
		EditText e = new EditText(context);
		e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// A null stored value falls back to def; the keyboard takes signed decimals.
		e.setText(text != null ? text : def);
		return e;
	}

	private static String format(double v) {
		// Rounds to 6 decimals to hide floating-point error, e.g. 0.30000000000000004 gives 300000
		// / 1e6 = 0.3.
		return String.valueOf(Math.round(v * 1e6) / 1e6);
	}

	double toX(float px) {
		// toX/toY and toPx/toPy are inverses of each other. Screen y grows downwards, so the y
		// pair subtracts where the x pair adds.
		return centerX + (px - getWidth() / 2f) * scale;
	}

	double toY(float py) {
		return centerY - (py - getHeight() / 2f) * scale;
	}

	float toPx(double x) {
		return (float) ((x - centerX) / scale + getWidth() / 2f);
	}

	float toPy(double y) {
		return (float) (getHeight() / 2f - (y - centerY) / scale);
	}

	/**
	 * 1, 2 or 5 times a power of ten, the nearest at or above v.
	 */
	static BigDecimal nice(double v) {
		// p is the power of ten at or below v. E.g. v = 0.3 gives p = 0.1; 0.1 and 0.2 fall short,
		// so 0.5 is returned. The 0.999 tolerance lets a v up to 0.1% above a candidate still pick
		// it.
		BigDecimal p = BigDecimal.ONE.scaleByPowerOfTen((int) Math.floor(Math.log10(v)));
		for (int m : new int[] {1, 2, 5, 10}) {
			BigDecimal s = p.multiply(BigDecimal.valueOf(m));
			if (s.doubleValue() >= v * 0.999)
				return s.stripTrailingZeros();
		}
		return p.scaleByPowerOfTen(1);
	}

	private void resetView() {
		centerX = centerY = 0;
		// 20 graph units across the width, e.g. 0.05 per pixel at 400 px. A width of 0 leaves
		// scale at 0, so rebuild returns at once.
		scale = getWidth() > 0 ? 20.0 / getWidth() : 0;
		rebuild();
	}

	void moveBy(int dx, int dy) {
		// Pixel deltas become graph units through scale, and y is subtracted because screen y
		// points down. Only load follows, since the step is unchanged.
		centerX += dx * scale;
		centerY -= dy * scale;
		load();
	}

	private void zoom(float factor, float fx, float fy) {
		// The graph point under the focus is read before the scale changes and put back under it
		// after; e.g. factor 2 halves scale and halves the focus's distance from the centre in
		// graph units.
		double x = toX(fx), y = toY(fy);
		scale /= factor;
		centerX = x - (fx - getWidth() / 2f) * scale;
		centerY = y + (fy - getHeight() / 2f) * scale;
		// A new sample step needs new loaders, so rebuild; otherwise the existing loaders only
		// load the new range.
		if (nice(SAMPLE_PIXELS * scale).compareTo(step) != 0)
			rebuild();
		else
			load();
	}

	private void traceAt(float px, float py) {
		PointValue best = null;
		int bestItem = -1;
		// Squared pixel distance, so only samples within 48 px of the tap qualify.
		double bestDist = 48 * 48;
		List<LegendModel.LegendItem> items = model.items;
		for (int i = 0; i < items.size(); i++) {
			Page2DSet pages = items.get(i).pages;
			if (pages == null)
				continue;
			for (Page2D page : pages)
				for (Object path : page)
					for (PointValue p : (Limit) path) {
						double d = Math.pow(toPx(p.x) - px, 2) + Math.pow(toPy(p.y) - py, 2);
						if (d < bestDist) {
							bestDist = d;
							best = p;
							bestItem = i;
						}
					}
		}
		// A tap far from every curve sets trace to null, which clears the marker without telling
		// the listener.
		trace = best;
		if (best != null && graphViewListener != null)
			graphViewListener.onTraceChanged(items.get(bestItem).itemIndex, null);
		requestRedraw();
	}

	/**
	 * Makes the items' loaders anew for the current step and domain, then loads what is visible.
	 */
	synchronized void rebuild() {
		// The old loaders and interceptor are shut down before new ones are made; the model is
		// left empty if the method returns early.
		clearGraphs();
		if (dataSource == null || scale <= 0)
			return;
		// E.g. scale 0.05 gives nice(0.1) = 0.1 graph units between samples, about 2 px.
		step = nice(SAMPLE_PIXELS * scale);
		LegendModel newModel = new LegendModel();
		errorInfo = null;
		polar = false;
		Cache cache = new Cache();
		// i counts data source items and is stored as itemIndex. Blank items are skipped, so a
		// curve's model position can be smaller than i.
		List items = dataSource.getItems();
		for (int i = 0; i < items.size(); i++) {
			GraphItem g = (GraphItem) items.get(i);
			if (g.getText() == null || g.getText().trim().length() == 0)
				continue;
			LegendModel.LegendItem item = new LegendModel.LegendItem(newModel);
			item.graphItem = g;
			item.itemIndex = i;
			item.key = g.getIndex();
			// Items of type "T" pass their getLine1() to createFunction; all others pass null.
			item.function = cache.createFunction(g.getText(), AppServices.getEvalContext(), "T".equals(g.getType()) ? g.getLine1() : null);
			item.nameBox = formula(item.function);
			item.topAligned = true;
			// Any R_fA item makes the whole view polar, which switches the tick settings
			// drawContent uses.
			boolean angle = item.function.kind == Function.FunctionKind.R_fA;
			polar |= angle;
			// Parametric items sample their parameter at parameterRange's step; all others use the
			// view's step.
			String itemStep = isParametric(item.function) ? BigDecimal.valueOf(parameterRange(item.function)[2]).toPlainString() : step.toPlainString();
			// Polar items get no domain; their range comes from parameterRange through
			// sampleRange.
			GraphOptions options = new GraphOptions(angle ? null : domainStart, angle ? null : domainEnd, itemStep, GraphConstants.TextEncoding.NONE);
			options.specialsEnabled = true;
			long[] range = sampleRange(item.function);
			// The point source's size is half the span of sample indexes, at least 16; e.g.
			// indexes -200 to 200 give 200.
			item.graph = new GraphLoader(new PointSource((int) Math.max(16, (range[1] - range[0]) / 2)), item.function, options, new ItemListener(item));
			newModel.items.add(item);
		}
		newModel.setBackground(legendBackground);
		newModel.setSymbolIcon(warningIcon);
		newModel.setTextPaint(textPaint);
		// The new model is published before its interceptor exists. Callbacks read interceptor
		// into a local and skip intersections while it is null.
		model = newModel;
		// The interceptor's listener is bound to a new LegendItem rather than to one of the
		// curves' items.
		interceptor = new Graph2DInterceptor(newModel, new ItemListener(new LegendModel.LegendItem(newModel)));
		load();
	}

	/**
	 * f's formula as the legend shows it; a parametric curve's x and y.
	 */
	private RenderedExpression formula(Function f) {
		ExpressionBuilder builder = new ExpressionBuilder(dictionary, null);
		ExpressionWriter writer = new ExpressionWriter(true, WriterOutput.of(builder));
		writer.write(f.expression);
		if (f.base != null) {
			builder.write(", ");
			writer.write(f.base.expression);
		}
		return builder.build();
	}

	/**
	 * Lays out the legend in the top left corner, right of the 40dp expand button, each formula in its curve's colour, and an item
	 * that failed to load with its error symbol; then draws it.
	 */
	private void drawLegend(Canvas canvas, LegendModel legend) {
		for (int i = 0; i < legend.items.size(); i++) {
			RenderOptions options = new RenderOptions();
			// Coloured by model position with the same modulo as drawContent, so each formula
			// matches its curve.
			options.color = new ColorValue(style.seriesColors[i % style.seriesColors.length]);
			options.textSize = style.legendTextSize;
			options.editable = false;
			legend.items.get(i).nameBox.setOptions(options);
		}
		// The shared background is tinted with the current style on every draw, so a style change
		// made by applyGraphStyle reaches it.
		legendBackground.setTint(style.backgroundColor);
		legend.layout(legendContext, null);
		canvas.save();
		// Offset 11 paddings right and one down, e.g. 88 by 8 px at density 2.
		canvas.translate(11 * legendPadding, legendPadding);
		legend.draw(canvas);
		canvas.restore();
	}

	/**
	 * The sample indexes (step units) the view shows for f, half a screen beyond each side.
	 */
	private long[] sampleRange(Function f) {
		if (isParametric(f)) {
			double[] r = parameterRange(f);
			// Parameter bounds divided by the parameter step; e.g. θ from 0 to 2π with step 2π/720
			// gives indexes 0 to 720.
			return new long[] {Math.round(r[0] / r[2]), Math.round(r[1] / r[2])};
		}
		double s = step.doubleValue();
		boolean alongY = f != null && f.kind == Function.FunctionKind.X_fY;
		// Half a screen beyond each side. E.g. width 400, scale 0.05 and centre 0 give x from -20
		// to 20, and with step 0.1, indexes -200 to 200. X_fY items take the same margin along y
		// instead.
		double lo = alongY ? toY(getHeight() * 1.5f) : toX(-getWidth() / 2f);
		double hi = alongY ? toY(-getHeight() / 2f) : toX(getWidth() * 1.5f);
		return new long[] {(long) Math.floor(lo / s), (long) Math.ceil(hi / s)};
	}

	private static boolean isParametric(Function f) {
		return f != null && (f.kind == Function.FunctionKind.X_fT || f.kind == Function.FunctionKind.R_fA);
	}

	/**
	 * {start, end, step} of a curve's parameter: θ over the settings' range in degrees, taken as
	 * radians in 720 steps; t over the domain dialog's range, else the settings' one, by the
	 * settings' step (0: the view's).
	 */
	private double[] parameterRange(Function f) {
		SharedPreferences sp = settings.getPrefs();
		EvalContext ctx = AppServices.getEvalContext();
		if (f.kind == Function.FunctionKind.R_fA) {
			double lo = Math.toRadians(Cache.constant(sp.getString("graphThetaStart", "0"), ctx, 0));
			double hi = Math.toRadians(Cache.constant(sp.getString("graphThetaEnd", "360"), ctx, 360));
			// E.g. 0 to 360 degrees gives 0 to 2π and a step of 2π/720 ≈ 0.00873 radians, half a
			// degree.
			return new double[] {lo, hi, (hi - lo) / 720};
		}
		// A t step of 0 or less falls back to the view's sample step.
		double t = Cache.constant(sp.getString("graphTStep", "0"), ctx, 0);
		return new double[] {Cache.constant(domainStart != null ? domainStart : sp.getString("graphTStart", "0"), ctx, 0),
				Cache.constant(domainStart != null ? domainEnd : sp.getString("graphTEnd", "10"), ctx, 10), t > 0 ? t : step.doubleValue()};
	}

	void load() {
		// Every item loads the range around the current view. When intersections are on, each
		// returned page is also handed to the interceptor.
		for (LegendModel.LegendItem item : model.items) {
			long[] r = sampleRange(item.function);
			item.pages = item.graph.loadRange(r[0], r[1]);
			Graph2DInterceptor i = interceptor;
			if (settings.isShowLabels() && i != null)
				for (Page2D page : item.pages)
					i.scheduleIntersections(item, page);
		}
		requestRedraw();
		// The listener gets the visible x range, not the wider loaded one.
		if (graphViewListener != null)
			graphViewListener.onRangeChanged((float) toX(0), (float) toX(getWidth()));
	}

	private void clearGraphs() {
		// Loaders are shut down before the model is replaced, and the empty model keeps drawing
		// from using their pages.
		for (LegendModel.LegendItem item : model.items)
			if (item.graph != null)
				item.graph.shutdown();
		if (interceptor != null)
			interceptor.shutdown();
		interceptor = null;
		model = new LegendModel();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		// Only the first non-zero width sets the scale to 20 units across and builds; later
		// resizes keep the current scale.
		if (scale <= 0 && w > 0) {
			scale = 20.0 / w;
			rebuild();
		}
		super.onSizeChanged(w, h, oldW, oldH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event. The gesture detector (scroll, fling, taps) sees
		// them only while no pinch is in progress, so a pinch does not also pan.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	void drawContent(Canvas canvas) {
		canvas.drawColor(style.backgroundColor);
		if (scale <= 0)
			return;
		int w = getWidth(), h = getHeight();
		// Grid spacing near 100 px: e.g. scale 0.05 gives nice(5) = 5 units, one line per 100 px.
		double tick = nice(100 * scale).doubleValue();
		// Unless the axis is free, the tick is the stored default for the current polar mode,
		// evaluated with tick as the fallback.
		double tickX = settings.isFreeX(polar) ? tick : Cache.constant(settings.defaultX(polar), AppServices.getEvalContext(), tick);
		double tickY = settings.isFreeY(polar) ? tick : Cache.constant(settings.defaultY(polar), AppServices.getEvalContext(), tick);
		float x0 = toPx(0), y0 = toPy(0);
		// Starts at the first multiple of tickX at or right of the left edge; e.g. left edge -10
		// and tick 5 give -10, -5, 0, 5, 10.
		for (double x = Math.ceil(toX(0) / tickX) * tickX; x <= toX(w); x += tickX) {
			float px = toPx(x);
			if (showGrid)
				canvas.drawLine(px, 0, px, h, gridPaint);
			// Labels sit just above the x axis, clamped to the top or bottom edge when the axis is
			// off screen.
			if (settings.isShowLabels() || showGrid)
				canvas.drawText(format(x), px + 2, Math.min(Math.max(y0, 0), h) - 2, textPaint);
		}
		for (double y = Math.ceil(toY(h) / tickY) * tickY; y <= toY(0); y += tickY) {
			float py = toPy(y);
			if (showGrid)
				canvas.drawLine(0, py, w, py, gridPaint);
			// y labels are drawn whether or not the grid is shown, just right of the y axis or
			// clamped to the nearer side.
			canvas.drawText(format(y), Math.min(Math.max(x0, 0), w) + 2, py - 2, textPaint);
		}
		canvas.drawLine(0, y0, w, y0, axisPaint);
		canvas.drawLine(x0, 0, x0, h, axisPaint);

		// Curves, then special points, then the trace marker, then the legend, so each layer draws
		// over the ones before it.
		List<LegendModel.LegendItem> items = model.items;
		for (int i = 0; i < items.size(); i++) {
			LegendModel.LegendItem item = items.get(i);
			curvePaint.setColor(style.seriesColors[i % style.seriesColors.length]);
			curvePaint.setStrokeWidth(i == selectedIndex ? 5 : 3);
			if (item.pages != null)
				drawItem(canvas, item);
		}
		for (PointValue p : getPointsList())
			canvas.drawCircle(toPx(p.x), toPy(p.y), 6, pointPaint);
		if (trace != null) {
			canvas.drawCircle(toPx(trace.x), toPy(trace.y), 8, axisPaint);
			canvas.drawText("(" + format(trace.x) + ", " + format(trace.y) + ")", toPx(trace.x) + 10, toPy(trace.y) - 10, textPaint);
		}
		drawLegend(canvas, model);
	}

	private void drawItem(Canvas canvas, LegendModel.LegendItem item) {
		// Point-list functions (P_xy) are drawn as separate dots and are never joined.
		boolean dots = item.function != null && item.function.kind == Function.FunctionKind.P_xy;
		Path path = new Path();
		boolean pen = false;
		float lastY = 0;
		for (Page2D page : item.pages) {
			// Each page that is not loaded starts a new segment.
			if (!page.loaded)
				pen = false;
			for (Object o : page) {
				for (PointValue p : (Limit) o) {
					// NaN coordinates and an infinite y lift the pen, so the curve breaks there.
					if (Double.isNaN(p.x) || Double.isNaN(p.y) || Double.isInfinite(p.y)) {
						pen = false;
						continue;
					}
					float px = toPx(p.x), py = toPy(p.y);
					if (dots) {
						canvas.drawCircle(px, py, 5, curvePaint);
					} else if (pen && Math.abs(py - lastY) < getHeight() * 2) {
						path.lineTo(px, py);
					} else {
						path.moveTo(px, py);
					}
					pen = true;
					lastY = py;
				}
			}
		}
		canvas.drawPath(path, curvePaint);
	}

	@Override
	public void onDataChanged() {
		// Clears under the same lock that rebuild holds; the redraw is requested after the lock is
		// released.
		synchronized (this) {
			clearGraphs();
			errorInfo = null;
			trace = null;
		}
		requestRedraw();
	}

	@Override
	public Paint getTextPaint() {
		return textPaint;
	}

	@Override
	public void applyPreferences(Preferences preferences) {
		super.applyPreferences(preferences);
		// Only the settings change here; special points and intersections pick them up at the next
		// draw or load.
		settings.setAutoScale(preferences.getBoolean("showRoots", true));
		settings.setShowAxes(preferences.getBoolean("showCriticals", true));
		settings.setShowLabels(preferences.getBoolean("showIntersections", false));
		settings.setPrefs(preferences.getSharedPreferences());
		settings.setXMode(ScaleMode.valueOf(preferences.getString("graphXScaleType", "standard")));
		settings.setXDefault(preferences.getString("graphXScale", "1"));
		settings.setYMode(ScaleMode.valueOf(preferences.getString("graphYScaleType", "standard")));
		settings.setYDefault(preferences.getString("graphYScale", "1"));
		settings.setTableMode(ScaleMode.valueOf(preferences.getString("graphRScaleType", "standard")));
		settings.setTableDefault(preferences.getString("graphRScale", "1"));
	}

	/**
	 * The theme settings' graph style; the grid is hidden when a pro user turns it off.
	 */
	@Override
	public void applyGraphStyle(SharedPreferences preferences) {
		style = GraphStyle.fromPreferences(getContext(), preferences, style);
		// The grid is made transparent rather than removed, so drawContent still draws it,
		// invisibly.
		gridPaint.setColor(PreferenceUtils.isThemeAllowed() && !preferences.getBoolean("themeGraph2DGridOn", true) ? Color.TRANSPARENT : style.gridColor);
		axisPaint.setColor(style.axisColor);
		textPaint.setColor(style.textColor);
		pointPaint.setColor(style.errorColor);
		requestRedraw();
	}

	@Override
	public void loadPreferences(SharedPreferences preferences) {
		// Writes the three flags back under the keys applyPreferences reads them from.
		preferences.edit().putBoolean("showRoots", settings.isAutoScale()).putBoolean("showCriticals", settings.isShowAxes())
				.putBoolean("showIntersections", settings.isShowLabels()).apply();
	}

	@Override
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		if (graphViewListener != null)
			graphViewListener.onShowGridChanged(showGrid);
		requestRedraw();
	}

	@Override
	public void setTrace(int position, String trace) {
		selectedIndex = position;
		requestRedraw();
	}

	@Override
	public void setRange(int bottomLine, int height) {
		// bottomLine keeps the sum of both arguments, e.g. 300 and 40 give 340.
		this.bottomLine = bottomLine + height;
		this.bottomLineHeight = height;
	}

	@Override
	public void updateData(GraphDataSource dataSource, String selectedKey) {
		this.dataSource = dataSource;
		// Takes the selected index from the data source, then rebuild replaces the loaders for the
		// new items.
		selectedIndex = dataSource.getSelectedIndex();
		rebuild();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loaders and the interceptor when the view leaves the window.
		clearGraphs();
		super.onDetachedFromWindow();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		GraphSavedState state = new GraphSavedState(super.onSaveInstanceState());
		// centerX goes into both xMin and xMax, scale into xScale and centerY into yScale;
		// onRestoreInstanceState reads back xMin, xScale and yScale.
		state.xMin = BigDecimal.valueOf(centerX);
		state.xMax = BigDecimal.valueOf(centerX);
		state.xScale = scale;
		state.yScale = centerY;
		state.showGrid = showGrid;
		state.checkedItems = new android.util.SparseBooleanArray();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof GraphSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		GraphSavedState s = (GraphSavedState) state;
		super.onRestoreInstanceState(s.getSuperState());
		// Restores centre, scale and the grid flag. A positive scale restored here makes
		// onSizeChanged skip its first-size setup.
		centerX = s.xMin.doubleValue();
		scale = s.xScale;
		centerY = s.yScale;
		showGrid = s.showGrid;
	}
}
