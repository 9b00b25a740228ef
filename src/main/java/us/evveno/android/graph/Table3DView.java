/*
 * Shows a scrollable, zoomable table of a two-variable expression: row labels step by stepX and
 * column headers by stepY, with index zero centred when the offsets are zero, and each cell holds
 * a value taken from cached mesh pages of the selected legend item. Scroll position lives in
 * BigInteger pixel offsets, which computeLayout turns into the first visible row and column before
 * every draw; drawAxes and drawData paint from those results. updateData queues an
 * UpdateLegendTask that builds the legend model and one MeshLoader per item in the background, and
 * installs them only while its request id is still current; loader callbacks then trigger redraws
 * as pages arrive. Touch handling pans and flings the offsets, drags a column edge to change the
 * digit count, and pinches each axis to change padding and step. LegendController animates and
 * scrolls the legend view tied to the same selection.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import tasks.TaskQueue;

import cb.DisplayUtils;
import cb.ErrorInfo;
import util.PreferenceUtils;
import cb.Preferences;

import core.Variable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import sb.DecimalValue;

import formula.ExpressionBuilder;
import formula.IdentityExpression;
import formula.RenderContext;
import formula.RenderOptions;
import formula.RenderStyle;
import formula.RenderableItem;
import formula.RenderedExpression;

import ua.ColorValue;

import ub.ExpressionWriter;
import ub.NumberFormatter;

import us.evveno.android.CommonApplication;
import us.evveno.android.calc.edu.R;
import us.evveno.android.graph.LegendModel.LegendItem;
import us.evveno.android.lib.AppServices;

import mesh.MeshCache;

public class Table3DView extends BaseGraphView {
	/**
	 * Incremented by updateData and onDataChanged; a legend task installs its result only if the
	 * value it captured still equals this one.
	 */
	private int requestId;
	/**
	 * Offsets captured when a fling starts; computeScroll subtracts the scroller's travelled
	 * distance from them.
	 */
	private BigInteger flingStartX;
	private BigInteger flingStartY;
	/**
	 * Value step between rows: row i shows i × stepX.
	 */
	private BigDecimal stepX;
	/**
	 * Value step between columns: column j's header shows j × stepY.
	 */
	private BigDecimal stepY;
	/**
	 * Pixel scroll positions of the grid, held as BigInteger so they do not overflow however far
	 * the grid is panned; computeLayout splits them into a whole-cell index and a sub-cell
	 * remainder.
	 */
	private BigInteger offsetX;
	private BigInteger offsetY;
	private final DisplayMetrics metrics;
	private final TextPaint textPaint;
	private final TextPaint axisLabelPaint;
	/**
	 * Index of the leftmost drawn column, derived from offsetX by computeLayout; it may be
	 * negative.
	 */
	private long firstColumn;
	private long firstRow;
	/**
	 * Pixel x of the left edge of firstColumn; computeLayout keeps it no greater than
	 * labelColumnWidth, so the first drawn column reaches the label column.
	 */
	private int columnOffset;
	/**
	 * Pixel y of the top of firstRow; computeLayout keeps it no greater than headerHeight.
	 */
	private int rowOffset;
	private int rowHeight;
	/**
	 * Space between rows
	 */
	private int verticalMargin;
	/**
	 * Average width of one digit, measured at the table text size; most horizontal sizes in the
	 * view are multiples of it.
	 */
	private final float digitWidth;
	private boolean panningX;
	private boolean panningY;
	private final float fontSpacing;
	private final int headerHeight;
	/**
	 * Horizontal padding on each side of a column's digits; zoomX sets it to a base of one digit
	 * plus the stroke width, plus the pinch amount.
	 */
	private int labelPadding;
	/**
	 * Number of digit slots per column and the precision cell values are formatted with; a
	 * column-edge drag changes it.
	 */
	private int maxDigits;
	private boolean multiTouch;
	private boolean pinchingX;
	private boolean pinchingY;
	private float pinchSpanX;
	private float pinchSpanY;
	private final GestureDetector gestureDetector;
	private VelocityTracker velocityTracker;

	private final OverScroller scroller;

	private paging.MeshSet graphData;
	private final TaskQueue taskQueue;
	private int touchDownX;
	private int touchDownY;
	/**
	 * Distance of 5dp by which a pinch span must change before the undecided pinch branch picks an
	 * axis.
	 */
	private final float dragSlop;
	private boolean dragging;
	/**
	 * Absolute index of the column whose right edge is being dragged; meaningful only while
	 * dragging is set.
	 */
	private long selectedColumn;
	/**
	 * Current x of the drag guide line; its distance from dragStartX, in digit widths, sets
	 * precision.
	 */
	private float lastDragX;
	private float dragStartX;
	/**
	 * Set by computeLayout to maxDigits digit widths plus labelPadding on both sides.
	 */
	private int columnWidth;
	/**
	 * Padding above and below the text of a row
	 */
	private final int leading;
	/**
	 * Digit count previewed during a column drag, clamped to 6..18, and committed to maxDigits on
	 * release.
	 */
	private int precision;
	private final Drawable warningIcon;
	private final Drawable addIcon;
	private final Drawable editBackground;
	/**
	 * The edit background's padding with its horizontal sides doubled, used as render padding for
	 * legend name boxes.
	 */
	private final Rect padding;
	/**
	 * Mesh loaders of the installed legend, keyed by item key; the map is replaced whole when a
	 * legend task's result is installed, and clearRenderers shuts each entry down.
	 */
	private SparseArray renderers = new SparseArray();
	/**
	 * Width of the left column of row values, recomputed by computeLayout from the widest visible
	 * row label.
	 */
	private int labelColumnWidth;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final int touchSlop;
	/**
	 * Index in the legend model of the item whose mesh fills the grid.
	 */
	private int selectedIndex;
	private String xLabel;
	private String yLabel;

	/**
	 * Set once onSizeChanged has computed a layout; UpdateLegendTask waits for it before measuring
	 * the visible range.
	 */
	private boolean sized;
	private String selectedName;
	private LegendModel model;
	private final Paint gridPaint;
	private final Paint rulePaint;
	private TableStyle tableStyle;

	/**
	 * Precision 0 means unlimited, and UNNECESSARY rounding makes divide throw ArithmeticException
	 * unless the quotient is exact; stepDown's division by 2 or 2.5 is exact for the steps ending
	 * in 1, 2 or 5 that it divides.
	 */
	private static final MathContext exactMath = new MathContext(0, RoundingMode.UNNECESSARY);
	private final LegendController legendController;
	public Table3DView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Table3DView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Resources resources = getResources();
		metrics = new DisplayMetrics();
		// The display metrics are copied into this view's own instance before applyConfiguration
		// adjusts them, so the object returned by the resources is not modified here.
		metrics.setTo(resources.getDisplayMetrics());
		DisplayUtils.applyConfiguration(metrics, resources.getConfiguration());

		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, metrics);
		textPaint = new TextPaint();
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setAntiAlias(true);

		gridPaint = new Paint(textPaint);
		rulePaint = new Paint(textPaint);

		axisLabelPaint = new TextPaint();
		axisLabelPaint.setStrokeWidth(strokeWidth);
		axisLabelPaint.setAntiAlias(true);

		warningIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_warning, context.getTheme());
		addIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_add_small, context.getTheme());
		editBackground = ResourcesCompat.getDrawable(resources, R.drawable.abc_edit_text_material, context.getTheme());

		// The style sets the text sizes, so it must be applied before the digit width, header
		// height and font spacing below are measured.
		applyStyle(TableStyle.fromAttributeSet(context, attrs));

		stepX = new BigDecimal("0.1");
		stepY = new BigDecimal("0.1");
		offsetX = offsetY = BigInteger.ZERO;

		Rect rect = new Rect();
		textPaint.getTextBounds("000", 0, 3, rect);
		// The bounds of "000" divided by three give a per-digit width; for example, bounds 54 px
		// wide give 18.
		digitWidth = (rect.right - rect.left) / 3f;
		this.labelPadding = Math.round(digitWidth + textPaint.getStrokeWidth());
		this.maxDigits = 9;

		// Ascent is negative, so this is the text height plus one extra descent of the legend-size
		// paint.
		headerHeight = Math.round(2 * axisLabelPaint.descent() - axisLabelPaint.ascent());
		fontSpacing = textPaint.getFontSpacing();
		// Leading is 20% of the font spacing and pads each row above and below its text.
		this.leading = Math.round(fontSpacing * 0.2f);
		// Needs fontSpacing and leading to be set first; verticalMargin is still zero here, so the
		// initial row height is the font spacing plus two leadings.
		updateRowHeight();

		xLabel = "x";
		yLabel = "y";

		padding = new Rect();
		editBackground.getPadding(padding);
		padding.left *= 2;
		padding.right *= 2;

		legendController = new LegendController(getContext());

		taskQueue = new TaskQueue(20000, true);

		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		dragSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics);

		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		touchSlop = vc.getScaledTouchSlop();
		scroller = new OverScroller(context);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		startRenderThread();
	}

	/**
	 * Makes the view's progress bar visible; one must already have been set through
	 * setProgressBar.
	 */
	public static void showProgressBar(Table3DView table3DView) {
		table3DView.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the themed table style only when theming is enabled, and a missing preference counts
	 * as "default". The "custom" choice edits the current style field by field, keeping the
	 * previous color when a stored string is missing or Color.parseColor rejects it, while the
	 * preset names replace the whole style. An unrecognised name matches no case and leaves the
	 * style as it was. Afterwards the style is reapplied to the paints and icons, and passed to
	 * the legend if one is attached.
	 */
	private void loadTableStyle(SharedPreferences prefs) {
		if (PreferenceUtils.isThemingEnabled()) {
			String selectedStyle = prefs.getString("themeTableStyle", null);
			if (selectedStyle == null) {
				selectedStyle = "default";
			}

			switch (selectedStyle) {
				case "custom":
					String textColorString = prefs.getString("themeTableTextColor", null);
					if (textColorString != null) {
						try {
							tableStyle.mathTextColor = Color.parseColor(textColorString);
						} catch (IllegalArgumentException e) {
							// ignore
						}
					}
					String cursorColorString = prefs.getString("themeTableBackgroundColor", null);
					if (cursorColorString != null) {
						try {
							tableStyle.backgroundColor = Color.parseColor(cursorColorString);
						} catch (IllegalArgumentException e) {
							// ignore
						}
					}
					String gridColorString = prefs.getString("themeTableGridColor", null);
					if (gridColorString != null) {
						try {
							tableStyle.gridColor = Color.parseColor(gridColorString);
						} catch (IllegalArgumentException e) {
							// ignore
						}
					}
					String ruleColorString = prefs.getString("themeTableRuleColor", null);
					if (ruleColorString != null) {
						try {
							tableStyle.ruleColor = Color.parseColor(ruleColorString);
						} catch (IllegalArgumentException e) {
							// ignore
						}
					}
					break;
				case "dark":
					tableStyle = TableStyle.fromStyleResource(getContext(), R.style.TableStyle_Dark);
					break;
				case "light":
					tableStyle = TableStyle.fromStyleResource(getContext(), R.style.TableStyle_Light);
					break;
				case "default":
					tableStyle = TableStyle.fromStyleResource(getContext(), R.style.TableStyle);
					break;
			}
			applyStyle(tableStyle);
			LegendView legend = legendController.legend;
			if (legend != null) {
				legend.applyElementTheme(tableStyle);
			}
		}
	}

	/**
	 * Copies the style's colors and text sizes into the paints and tints the icons; the edit
	 * background gets a two-state tint, the secondary color when enabled and opaque grey when
	 * disabled.
	 */
	private void applyStyle(TableStyle style) {
		tableStyle = style;
		textPaint.setColor(style.mathTextColor);
		textPaint.setTextSize(tableStyle.textSize);
		gridPaint.setColor(tableStyle.gridColor);
		rulePaint.setColor(tableStyle.ruleColor);
		axisLabelPaint.setColor(tableStyle.mathTextColor);
		axisLabelPaint.setTextSize(tableStyle.legendTextSize);
		warningIcon.setTint(tableStyle.errorColor);
		addIcon.setTint(tableStyle.secondaryColor);
		ColorStateList stateList = new ColorStateList(
				new int[][]{
						sa.ViewStates.ENABLED,
						sa.ViewStates.DISABLED
				},
				new int[]{
						tableStyle.secondaryColor,
						0xFF808080
				}
		);
		editBackground.setTintList(stateList);
	}

	/**
	 * Writes the vertex source's expression through an ExpressionWriter into an ExpressionBuilder
	 * and returns the built expression, which the legend task lays out as the item's name box.
	 */
	private RenderedExpression buildChart(paging.VertexSource vertexSource) {
		final ExpressionBuilder builder = new ExpressionBuilder(dictionary, null);
		final ExpressionWriter writer = new ExpressionWriter(true, sa.WriterOutput.of(builder));
		writer.write(vertexSource.expression);
		return builder.build();
	}

	/**
	 * Values whose scale exceeds 6 are written as a mantissa with an E suffix, moving the point
	 * right by scale − 1; for example, 0.00000025 (scale 8) becomes "2.5" + "E-7". Other values
	 * use their plain string, and either result goes through NumberFormatter.formatNumber.
	 */
	private String formatValue(BigDecimal x, int scale) {
		String xString = scale > 6 ?
				x.movePointRight(scale - 1).toPlainString() + "E-" + (scale - 1) :
				x.toPlainString();
		return NumberFormatter.formatNumber(xString);
	}

	/**
	 * Derives the first row and column to draw, and their pixel offsets, from offsetY and offsetX,
	 * and sizes the label column and the data columns. Offsets of zero put row 0 and column 0 at
	 * the centre of the data area.
	 */
	private void computeLayout(int width, int height) {
		int fittedHeight = height - headerHeight;
		int useRows = fittedHeight / rowHeight + 2;
		BigInteger bigMargin = BigInteger.valueOf(rowHeight);
		BigInteger[] pair = offsetY.divideAndRemainder(bigMargin);
		firstRow = pair[0].longValue();
		// Centres the row at the quotient index, then subtracts the remainder. For example, with
		// height 1000, header 60, row 50 and offsetY 0, rowOffset starts at 505 and the loop steps
		// back nine rows to 55 with firstRow −9, so row 0 sits mid-screen. A negative offsetY
		// gives a negative remainder, which the same loop absorbs.
		rowOffset = (height + headerHeight - rowHeight) / 2 - pair[1].intValue();
		while (rowOffset > headerHeight) {
			firstRow--;
			rowOffset -= rowHeight;
		}
		// The label column is sized for the visible row value of largest magnitude. For example,
		// stepX 0.1 and a largest index of 30 give "3.0", three characters, so margin is max(4, 4)
		// = 4 and the column is six digit widths wide.
		long parentIndex = Math.max(Math.abs(firstRow + useRows), Math.abs(firstRow));
		BigDecimal rowValue = new BigDecimal(parentIndex).multiply(stepX);
		int scale = rowValue.scale();
		String m = scale > 6 ?
				rowValue.movePointRight(scale).toPlainString() + "E-" + scale :
				rowValue.toPlainString();
		int margin = Math.max(m.length() + 1, 4);
		labelColumnWidth = Math.round(digitWidth * (margin + 2));

		// columnWidth is recomputed on every layout, which is how a changed labelPadding or
		// maxDigits takes effect; columns are then centred the same way as rows.
		bigMargin = BigInteger.valueOf(columnWidth = Math.round(maxDigits * digitWidth + (labelPadding * 2)));
		pair = offsetX.divideAndRemainder(bigMargin);
		firstColumn = pair[0].longValue();
		columnOffset = (width + labelColumnWidth - columnWidth) / 2 - pair[1].intValue();
		while (columnOffset > labelColumnWidth) {
			firstColumn--;
			columnOffset -= columnWidth;
		}
	}

	/**
	 * Sets labelPadding to the base padding plus value, and rescales offsetX so the whole columns
	 * scrolled past are counted at the new width while the part-column remainder is kept. For
	 * example, with width 100, padding 10 and offsetX 250, a new padding of 20 gives width 120,
	 * and offsetX becomes 50 + 2 × 120 = 290. columnWidth itself changes only at the next
	 * computeLayout.
	 */
	private void zoomX(int value) {
		int next = value + Math.round(digitWidth + textPaint.getStrokeWidth());
		if (next != labelPadding) {
			BigInteger bigWidth = BigInteger.valueOf(columnWidth);
			BigInteger[] pair = offsetX.divideAndRemainder(bigWidth);
			int nextWidth = columnWidth - labelPadding * 2 + next * 2;
			offsetX = pair[1].add(pair[0].multiply(BigInteger.valueOf(nextWidth)));
			labelPadding = next;
		}
	}

	/**
	 * Same rescaling for rows using verticalMargin, but here value is the margin itself with no
	 * base added, and rowHeight is refreshed at once through updateRowHeight.
	 */
	private void zoomY(int value) {
		if (value != verticalMargin) {
			BigInteger bigHeight = BigInteger.valueOf(rowHeight);
			BigInteger[] pair = offsetY.divideAndRemainder(bigHeight);
			int nextHeight = rowHeight - verticalMargin * 2 + value * 2;
			offsetY = pair[1].add(pair[0].multiply(BigInteger.valueOf(nextHeight)));
			verticalMargin = value;
			updateRowHeight();
		}
	}

	/**
	 * Copies cell values from the cached pages of the mesh set into a grid indexed [row −
	 * firstIndex][column − firstColumn]; uncached pages are skipped, and positions without data
	 * stay null. drawData passes the row span as cols and the column span as rows. Both ranges are
	 * inclusive at each end, hence the extra slot in each dimension. A cell's x is matched against
	 * rows and its y against columns.
	 */
	private Double[][] buildDataGrid(paging.MeshSet meshSet, long firstIndex, long cols, long firstColumn, long rows) {
		Double[][] data = new Double[(int) cols + 1][(int) rows + 1];

		long lastRow = firstIndex + cols;
		long lastColumn = firstColumn + rows;
		for (paging.Page3D page3d : meshSet) {
			if (!page3d.cached) {
				continue;
			}
			for (paging.Cell cell : page3d.cells) {
				long row = cell.x;
				long column = cell.y;
				if (row >= firstIndex && column >= firstColumn && row <= lastRow && column <= lastColumn) {
					data[(int) (row - firstIndex)][(int) (column - firstColumn)] = cell.value;
				}
			}
		}
		return data;
	}

	/**
	 * Row height is the font spacing plus the leading and the vertical margin on both sides.
	 */
	private void updateRowHeight() {
		rowHeight = Math.round(fontSpacing) + leading * 2 + verticalMargin * 2;
	}

	/**
	 * Builds mesh parameters from the current row and column steps; updateRenderers and the legend
	 * task call this for every loader they create.
	 */
	private paging.MeshSource createOptions() {
		return new paging.MeshSource(null, null, null, null,
				new DecimalValue(stepX), new DecimalValue(stepY), false);
	}

	/**
	 * Draws the header: a diagonal corner stroke with the x variable below-left of it and the y
	 * variable above-right, the rule after the label column, the line under the header, and one
	 * centred value per column with a grid line at each column's right edge. The local width holds
	 * the view's height, and height holds its width.
	 */
	private void drawAxes(Canvas canvas) {
		int width = getHeight();
		int height = getWidth();

		float zeroLabelX = labelColumnWidth / 2f;
		float labelY = headerHeight - axisLabelPaint.descent() * 1.5f;

		gridPaint.setStrokeWidth(textPaint.getStrokeWidth());

		// show diagonal line for headers
		canvas.drawLine(zeroLabelX - digitWidth, axisLabelPaint.descent(),
				zeroLabelX + digitWidth, headerHeight - axisLabelPaint.descent(),
				gridPaint);

		// show axes labels
		Rect labelRect = new Rect();
		axisLabelPaint.setTextAlign(Paint.Align.LEFT);
		// Only the first character of each axis name is measured to place it beside the diagonal.
		axisLabelPaint.getTextBounds(xLabel, 0, 1, labelRect);
		canvas.drawText(xLabel,
				zeroLabelX - digitWidth - labelRect.right, headerHeight - axisLabelPaint.descent(),
				axisLabelPaint);
		axisLabelPaint.getTextBounds(yLabel, 0, 1, labelRect);
		canvas.drawText(yLabel,
				zeroLabelX + digitWidth, -labelRect.top + axisLabelPaint.descent(),
				axisLabelPaint);
		axisLabelPaint.setTextAlign(Paint.Align.CENTER);

		// separate row labels from data, and header from rows
		canvas.drawLine(labelColumnWidth, 0, labelColumnWidth, width, rulePaint);
		canvas.drawLine(2, headerHeight, height - 2, headerHeight, gridPaint);

		Rect tempRect = new Rect();
		// Clipping off the label column keeps scrolled column headers from being drawn over the
		// corner.
		canvas.getClipBounds(tempRect);
		tempRect.left = labelColumnWidth + labelPadding / 2;
		canvas.clipRect(tempRect);

		// Two extra columns cover the partial columns at both edges.
		int columnCount = (height - labelColumnWidth) / columnWidth + 2;

		float xCenter = columnWidth / 2f;
		float dx = columnOffset;
		int currentLabel = 0;
		BigDecimal rowValue = new BigDecimal(firstColumn).multiply(stepY);
		int scale = rowValue.scale();
		for (; currentLabel < columnCount; currentLabel++) {
			// This local shadows the axis-name field and holds the centre of the current column;
			// dx then moves on to the column's right edge.
			float xLabel = dx + xCenter;

			String m = formatValue(rowValue, scale);
			// Labels longer than the digit slots are shortened in the middle to the column's text
			// width, so both ends stay visible.
			if (m.length() > maxDigits) {
				m = TextUtils.ellipsize(m, axisLabelPaint, columnWidth - labelPadding, TextUtils.TruncateAt.MIDDLE).toString();
			}
			canvas.drawText(m, xLabel, labelY, axisLabelPaint);
			rowValue = rowValue.add(stepY);

			dx = xLabel + xCenter;
			canvas.drawLine(dx, 0, dx, width, gridPaint);
		}
	}

	/**
	 * Draws row labels and separator lines for every visible row, then, when a mesh set is
	 * present, fills the cells column by column with right-aligned text. While a column edge is
	 * dragged, the selected column previews the new precision. As in drawAxes, width and height
	 * hold the view's height and width.
	 */
	private void drawData(Canvas canvas, paging.MeshSet meshSet) {
		int width = getHeight();
		int height = getWidth();
		int rowCount = Math.max((width - headerHeight) / rowHeight + 2, 2);
		int columnCount = Math.max((height - labelColumnWidth) / columnWidth + 2, 2);

		// Baseline of the first row: its top edge, minus the negative ascent, plus one pixel, the
		// vertical margin and the leading.
		float rowY = rowOffset - textPaint.ascent() + 1 + verticalMargin + leading;

		float strokeWidth = textPaint.getStrokeWidth();
		int currentRow = 0;
		BigDecimal rowValue = new BigDecimal(firstRow).multiply(stepX);
		int scale = rowValue.scale();

		Rect clipRect = new Rect();
		canvas.getClipBounds(clipRect);
		// The clip starts below the header so rows scrolled upward do not cover the column labels.
		clipRect.top = (int) (headerHeight + strokeWidth / 2);
		canvas.clipRect(clipRect);

		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(tableStyle.mathTextColor);
		gridPaint.setStrokeWidth(strokeWidth / 2);

		for (; currentRow < rowCount; currentRow++) {
			float nextY = rowHeight * currentRow + rowY;

			// draw horizontal line
			float yLine = nextY + textPaint.descent() + verticalMargin + leading;
			canvas.drawLine(2, yLine, height - 2, yLine, gridPaint);
			canvas.drawText(formatValue(rowValue, scale), labelColumnWidth - digitWidth, nextY, textPaint);
			rowValue = rowValue.add(stepX);
		}

		if (meshSet != null) {
			clipRect.left = (int) (labelColumnWidth + strokeWidth / 2);
			canvas.clipRect(clipRect);
			int currentColumn = 0;
			// After the label loop currentRow equals rowCount, so it serves as the row span passed
			// to buildDataGrid.
			Double[][] data = buildDataGrid(meshSet, firstRow, currentRow, firstColumn, columnCount);
			for (; currentColumn < columnCount; currentColumn++) {
				// Right edge of the column's digit area, where the right-aligned text ends.
				float nextX = columnOffset - labelPadding + columnWidth * (currentColumn + 1);

				int localPrecision;
				// A precision below maxDigits moves the text left by the digits dropped, showing
				// where the narrower column would end; larger values are previewed at maxDigits.
				if (dragging && currentColumn + firstColumn == selectedColumn) {
					localPrecision = precision;
					if (localPrecision < maxDigits) {
						nextX -= (maxDigits - localPrecision) * digitWidth;
					} else {
						localPrecision = maxDigits;
					}
				} else {
					localPrecision = maxDigits;
				}

				currentRow = 0;
				for (; currentRow < rowCount; currentRow++) {
					float nextY = rowHeight * currentRow + rowY;
					Double value = data[currentRow][currentColumn];
					if (value != null && !value.isNaN()) {
						canvas.drawText(NumberFormatter.format(value, localPrecision), nextX, nextY, textPaint);
					}
				}

				// clipRect intersects the clip, so moving its left side to this column's right
				// edge cuts an over-long value in the next column there instead of letting it
				// cover this column.
				clipRect.left = (int) (nextX + labelPadding);
				canvas.clipRect(clipRect);
			}
		}
	}

	/**
	 * Sets the axis names from the item's variables, falling back to "x" and "y", and loads the
	 * item's mesh for the visible range with eight spare rows and two spare columns on each side.
	 * The result becomes the drawn data and is stored on the item; an item with no loader clears
	 * the grid. The block is synchronised on the view, like the other methods that replace
	 * graphData.
	 */
	private void applyResult(LegendItem item) {
		synchronized (this) {
			paging.VertexSource vertexSource = item.vertexSource;
			Variable xVariable = vertexSource.xVariable;
			if (xVariable != null) {
				xLabel = xVariable.toString();
			} else {
				xLabel = "x";
			}
			Variable yVariable = vertexSource.yVariable;
			if (yVariable != null) {
				yLabel = yVariable.toString();
			} else {
				yLabel = "y";
			}
			long[] bounds = computeVisibleRange(8, 2);
			MeshLoader meshLoader = item.meshLoader;
			if (meshLoader == null) {
				graphData = null;
			} else {
				graphData = meshLoader.loadMesh(bounds[0], bounds[1], bounds[2], bounds[3]);
			}
			item.graphData = graphData;
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// Each drawing pass is wrapped in save and restore because each one narrows the clip; the
		// drag guide line is drawn last, outside any clip, over the full height.
		canvas.drawColor(tableStyle.backgroundColor);

		int save = canvas.save();
		drawAxes(canvas);
		canvas.restoreToCount(save);

		save = canvas.save();
		drawData(canvas, graphData);
		canvas.restoreToCount(save);

		if (dragging) {
			int height = getHeight();
			canvas.drawLine(lastDragX, 0, lastDragX, height, textPaint);
		}
	}

	@Override
	protected void onBeforeDraw() {
		// Layout is recomputed from the current offsets before each draw, so panning and zooming
		// only need to change the offsets.
		computeLayout(getWidth(), getHeight());
	}

	@Override
	public void computeScroll() {
		boolean animate = false;

		// The fling scroller starts at 0,0, so its position is the distance travelled; subtracting
		// it from the offsets saved at the fling start gives the new offsets, with the same sign
		// as panning.
		if (scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			int currY = scroller.getCurrY();
			offsetX = flingStartX.subtract(BigInteger.valueOf(currX));
			offsetY = flingStartY.subtract(BigInteger.valueOf(currY));

			updateSelection(model);
			animate = true;
		}
		// The non-short-circuit | makes the legend animation advance on every frame, even while
		// the grid fling is also running.
		if (animate | legendController.continueScroll()) {
			postInvalidateDelayed();
		}
	}

	@Override
	public synchronized void updateData(GraphDataSource provider, String title) {
		// Each request gets a new id. onResult and onCancelled install results only while the id
		// still matches; otherwise they shut down the task's loaders the view does not hold.
		// onDataChanged also bumps the id.
		int id = ++requestId;
		List expressionList = provider.getItems();

		// The task gets its own copy of the item list.
		List entries = new ArrayList(expressionList);

		selectedIndex = provider.getSelectedIndex();
		selectedName = title;
		UpdateLegendTask task = new UpdateLegendTask(entries, id, selectedIndex);
		try {
			taskQueue.execute(task);
		} catch (RuntimeException e) {
			task.error = new ErrorInfo(entries.toString(), e);
			task.onResult(null);
		}
	}

	/**
	 * Restores the default steps of 0.1, centres row 0 and column 0, then recreates the loaders
	 * for those steps.
	 */
	protected void resetZoom() {
		stepX = new BigDecimal("0.1");
		stepY = new BigDecimal("0.1");
		offsetX = offsetY = BigInteger.ZERO;
		updateRenderers(model);
		requestRedraw();
	}

	/**
	 * Replaces each item's loader with a new one built from the same vertex source and the current
	 * step options, shutting the old one down first, and registers it under the item's key. The
	 * page cache is sized to half the visible range on each axis; for example, rows −17 to 19 give
	 * 18. Only the selected item's mesh is loaded right away. Nothing happens before a model is
	 * installed.
	 */
	public synchronized void updateRenderers(LegendModel model) {
		if (model == null) {
			return;
		}
		List items = model.items;
		long[] bounds = computeVisibleRange(8, 2);
		int i = 0;
		for (int count = items.size(); i < count; i++) {
			LegendItem item = (LegendItem) items.get(i);
			MeshLoader meshLoader = item.meshLoader;
			if (meshLoader != null) {
				meshLoader.shutdown();
				paging.MeshSource options = createOptions();
				paging.VertexSource vertexSource = meshLoader.getVertexSource();
				paging.PageCache pageCache = new paging.PageCache((int) (bounds[1] - bounds[0]) / 2, (int) (bounds[3] - bounds[2]) / 2, 1);
				meshLoader = new MeshLoader(pageCache, vertexSource, options, new RendererCallback(item));
				item.meshLoader = meshLoader;
				renderers.put(item.key, meshLoader);
				if (i == selectedIndex) {
					graphData = item.graphData = meshLoader.loadMesh(bounds[0], bounds[1], bounds[2], bounds[3]);
				}
			}
		}
	}

	@Override
	public int getBottomLine() {
		return bottomLine;
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public Paint getTextPaint() {
		return textPaint;
	}

	/**
	 * Posts a Table3DViewUpdater to the UI thread, but only when a progress bar has been set.
	 */
	protected void postRefresh() {
		if (progressBar != null) {
			post(new Table3DViewUpdater(this));
		}
	}

	/**
	 * Shuts down every loader in the current map and empties it; the legend items keep their
	 * references to those loaders.
	 */
	protected void clearRenderers() {
		for (int i = 0; i < renderers.size(); i++) {
			MeshLoader orphan = (MeshLoader) renderers.valueAt(i);
			orphan.shutdown();
		}
		renderers.clear();
	}

	/**
	 * Bumping the request id makes any pending legend task discard its result and release its own
	 * loaders. Steps, offsets, selection, error and legend scroll return to their defaults, and
	 * the progress bar is hidden on the UI thread.
	 */
	@Override
	public void onDataChanged() {
		requestId++;
		clearRenderers();
		graphData = null;
		errorInfo = null;
		selectedIndex = 0;
		selectedName = null;
		stepX = new BigDecimal("0.1");
		stepY = new BigDecimal("0.1");
		offsetX = offsetY = BigInteger.ZERO;
		legendController.resetScroll();
		post(new HideProgressRunnable());
	}

	/**
	 * Reloads only the selected item's mesh for the current visible range; panning and flinging
	 * call this as the offsets change. Unlike updateRenderers, it keeps the existing loaders.
	 */
	public synchronized void updateSelection(LegendModel model) {
		if (model == null) {
			return;
		}
		List items = model.items;
		long[] bounds = computeVisibleRange(8, 2);
		int i = 0;
		for (int count = items.size(); i < count; i++) {
			LegendItem item = (LegendItem) items.get(i);
			MeshLoader loader = item.meshLoader;
			if (loader != null && i == selectedIndex) {
				graphData = item.graphData = loader.loadMesh(bounds[0], bounds[1], bounds[2], bounds[3]);
			}
		}
	}

	@Override
	public void applyPreferences(Preferences prefs) {
		super.applyPreferences(prefs);
		// An unparsable step string throws NumberFormatException, which leaves the previous step
		// in place.
		try {
			String value = prefs.getString("table3DStepX", "0.1");
			stepX = new BigDecimal(value);
		} catch (RuntimeException e) {
			// ignore preference value
		}
		try {
			String value = prefs.getString("table3DStepY", "0.1");
			stepY = new BigDecimal(value);
		} catch (RuntimeException e) {
			// ignore preference value
		}
		loadTableStyle(prefs.getSharedPreferences());
	}

	/**
	 * Refines the steps along a 1-2-5 sequence chosen by the last digit of the unscaled value: 1
	 * and 2 are halved, and 5 is divided by 2.5, for example 0.1 → 0.05 → 0.02 → 0.01. The pixel
	 * offset on the same axis grows by the inverse factor, so a value stays near the same place;
	 * stepY drives columns and offsetX, stepX drives rows and offsetY. A scale of 9 stops further
	 * refining, and other last digits change nothing.
	 */
	protected void stepDown(boolean x, boolean y) {
		if (y && stepY.scale() < 9) {
			int mod = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
			if (mod == 1 || mod == 2) {
				stepY = stepY.divide(new BigDecimal(2), exactMath);
				offsetX = offsetX.multiply(BigInteger.valueOf(2));
			} else if (mod == 5) {
				stepY = stepY.divide(new BigDecimal("2.5"), exactMath);
				offsetX = offsetX.multiply(BigInteger.valueOf(5)).divide(BigInteger.valueOf(2));
			}
		}
		if (x && stepX.scale() < 9) {
			int mod = stepX.unscaledValue().remainder(BigInteger.TEN).intValue();
			if (mod == 1 || mod == 2) {
				stepX = stepX.divide(new BigDecimal(2), exactMath);
				offsetY = offsetY.multiply(BigInteger.valueOf(2));
			} else if (mod == 5) {
				stepX = stepX.divide(new BigDecimal("2.5"), exactMath);
				offsetY = offsetY.multiply(BigInteger.valueOf(5)).divide(BigInteger.valueOf(2));
			}
		}
		updateRenderers(model);
		requestRedraw();
	}

	/**
	 * Writes the current steps as strings under the keys applyPreferences reads; apply() stores
	 * them asynchronously.
	 */
	@Override
	public void loadPreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("table3DStepX", stepX.toString());
		editor.putString("table3DStepY", stepY.toString());
		editor.apply();
	}

	/**
	 * Inverse of stepDown: 1 and 5 are doubled, and 2 is multiplied by 2.5, for example 0.1 → 0.2
	 * → 0.5 → 1. stripTrailingZeros keeps the last unscaled digit non-zero: 0.5 × 2 is 1.0 with
	 * unscaled value 10, which would match no case on the next step. Offsets shrink by the same
	 * factor, with BigInteger division truncating toward zero, and a scale of −9 ends coarsening.
	 */
	protected void stepUp(boolean x, boolean y) {
		if (y && stepY.scale() > -9) {
			int mod = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
			if (mod == 1 || mod == 5) {
				stepY = stepY.multiply(new BigDecimal(2)).stripTrailingZeros();
				offsetX = offsetX.divide(BigInteger.valueOf(2));
			} else if (mod == 2) {
				stepY = stepY.multiply(new BigDecimal("2.5")).stripTrailingZeros();
				offsetX = offsetX.multiply(BigInteger.valueOf(2)).divide(BigInteger.valueOf(5));
			}
		}
		if (x && stepX.scale() > -9) {
			int mod = stepX.unscaledValue().remainder(BigInteger.TEN).intValue();
			if (mod == 1 || mod == 5) {
				stepX = stepX.multiply(new BigDecimal(2)).stripTrailingZeros();
				offsetY = offsetY.divide(BigInteger.valueOf(2));
			} else if (mod == 2) {
				stepX = stepX.multiply(new BigDecimal("2.5")).stripTrailingZeros();
				offsetY = offsetY.multiply(BigInteger.valueOf(2)).divide(BigInteger.valueOf(5));
			}
		}
		updateRenderers(model);
		requestRedraw();
	}

	@Override
	public synchronized void setTrace(int index, String title) {
		selectedIndex = index;
		selectedName = title;
		model.setSelectedName(title);
		legendController.invalidateLegend();
		legendController.scrollToSelected(model);
		requestRedraw();
	}

	@Override
	public void setRange(int line, int offset) {
		line += offset;
		int delta = line - bottomLine;
		if (delta != 0) {
			offsetY = offsetY.add(BigInteger.valueOf(delta / 2));
			bottomLine = line;
			requestRedraw();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Loaders are shut down when the view leaves the window.
		clearRenderers();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// On each layout the legend is looked up in the parent, which must be a ViewGroup holding
		// a LegendView under R.id.legend.
		super.onLayout(changed, l, t, r, b);

		ViewGroup layout = (ViewGroup) getParent();
		legendController.attachLegend(layout.findViewById(R.id.legend));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * An exact spec is used as given; otherwise the result is the suggested minimum plus vertical
	 * padding, capped by an AT_MOST size. measureWidth applies the same rules horizontally.
	 */
	private int measureHeight(int heightMeasureSpec) {
		final int specMode = MeasureSpec.getMode(heightMeasureSpec);
		final int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		int result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}

		return result;
	}

	private int measureWidth(int widthMeasureSpec) {
		final int specMode = MeasureSpec.getMode(widthMeasureSpec);
		final int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}

		int result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}

		return result;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// States of another type go to the superclass; otherwise the steps, offsets, digit count,
		// selection and legend scroll are restored, and the next layout places the grid from them.
		if (!(state instanceof TableSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		TableSavedState savedState = (TableSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		this.stepX = savedState.stepX;
		this.stepY = savedState.stepY;
		this.offsetX = savedState.offsetX;
		this.offsetY = savedState.offsetY;
		this.maxDigits = savedState.maxDigits;
		this.selectedIndex = savedState.selectedIndex;
		this.selectedName = savedState.selectedName;
		legendController.setScrollY(savedState.legendScrollY);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		TableSavedState savedState = new TableSavedState(superState);

		savedState.stepX = stepX;
		savedState.stepY = stepY;
		savedState.offsetX = offsetX;
		savedState.offsetY = offsetY;
		savedState.maxDigits = maxDigits;
		savedState.selectedIndex = selectedIndex;
		savedState.selectedName = selectedName;
		savedState.legendScrollY = legendController.getScrollY();

		return savedState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Laying out here before setting sized gives a waiting legend task a valid visible range
		// once it wakes.
		computeLayout(w, h);
		sized = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// The tracker is created lazily and recycled on up or cancel; each event is added to it
		// after the switch.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;

				// A new touch stops any running fling.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
				}

				float offset = columnOffset;
				/*
				 * determine if touch is near an edge of a cell
				 */
				int index = 0;
				// Walks the right column edges starting from the first column; a touch within one
				// digit width of an edge starts a drag of that column. For example, with
				// columnOffset 50, width 100 and digit 10, a touch at 245 meets edges at 150 and
				// then 250, which is 5 away, so column firstColumn + 1 is dragged with precision
				// starting at maxDigits.
				while (offset <= touchDownX + digitWidth) {
					offset += columnWidth;
					if (Math.abs(offset - touchDownX) <= digitWidth) {
						dragging = true;
						selectedColumn = index + firstColumn;
						lastDragX = offset;
						dragStartX = offset;
						precision = maxDigits;
						requestRedraw();
						break;
					}
					index++;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dX = touchDownX - x;
				int dY = touchDownY - y;
				if (multiTouch) {
					if (pinchingX) {
						// compute the new label padding from the pinch span
						float span = Math.abs(event.getX(0) - event.getX(1));
						// The text width is scaled by the relative span change and halved for the
						// two sides; for example, text width 100 and a span grown from 200 to 240
						// give 10.
						int newLabelPadding = Math.round((columnWidth - labelPadding * 2)
								* (span / pinchSpanX - 1f) / 2f);
						if (span > pinchSpanX) {
							int maxPadding = (int) (digitWidth * 2);
							// Beyond two digit widths of extra padding, the pinch switches to a
							// finer column step, resets the padding and re-bases the start span on
							// the current one; at the finest scale the padding is held at the
							// limit.
							if (newLabelPadding > maxPadding) {
								if (stepY.scale() < 9) {
									// switch to a finer step
									zoomX(0);
									stepDown(false, true);
									pinchSpanX = span;
								} else {
									// zoom size limit
									zoomX(maxPadding);
								}
							} else {
								zoomX(newLabelPadding);
							}
						} else {
							// Shrinking works the same way, with a limit of minus one digit width
							// and a coarser step.
							int minPadding = -(int) (digitWidth);
							if (newLabelPadding < minPadding) {
								if (stepY.scale() > -9) {
									zoomX(0);
									stepUp(false, true);
									pinchSpanX = span;
								} else {
									// zoom size limit
									zoomX(minPadding);
								}
							} else {
								zoomX(newLabelPadding);
							}
						}
						requestRedraw();
					} else if (pinchingY) {
						float span = Math.abs(event.getY(0) - event.getY(1));
						// For rows the margin is the text height times the relative change, not
						// halved. Growth beyond 30% of that height refines the row step, carries
						// the excess (capped at the limit) into the margin and raises the
						// reference span by 30%; shrinking beyond 15% coarsens the step and lowers
						// the reference span by 15%.
						int newMargin = Math.round((rowHeight - verticalMargin * 2)
								* (span / pinchSpanY - 1f));
						if (newMargin != verticalMargin) {
							if (span > pinchSpanY) {
								int maxMargin = (int) ((rowHeight - verticalMargin * 2) * 0.3f);
								if (newMargin > maxMargin) {
									if (stepX.scale() < 9) {
										zoomY(Math.min(newMargin - maxMargin, maxMargin));
										stepDown(true, false);
										pinchSpanY *= 1.3f;
									} else {
										// zoom limit
										zoomY(maxMargin);
									}
								} else {
									zoomY(newMargin);
								}
							} else {
								int minMargin = -(int) ((rowHeight - verticalMargin * 2) * 0.15f);
								if (newMargin < minMargin) {
									if (stepX.scale() > -9) {
										zoomY(Math.max(newMargin - minMargin, minMargin));
										stepUp(true, false);
										pinchSpanY *= 0.85f;
									} else {
										// zoom limit
										zoomY(minMargin);
									}
								} else {
									zoomY(newMargin);
								}
							}
							requestRedraw();
						}
					} else {
						// In an undecided pinch, the axis whose span changed more, by more than
						// dragSlop, is chosen.
						float dX2 = Math.abs(Math.abs(event.getX(0) - event.getX(1)) - pinchSpanX);
						float dY2 = Math.abs(Math.abs(event.getY(0) - event.getY(1)) - pinchSpanY);
						if (dX2 > dY2 && dX2 > dragSlop) {
							pinchingX = true;
							requestRedraw();
						} else if (dY2 > dragSlop) {
							pinchingY = true;
							requestRedraw();
						}
					}
				} else if (dragging) {
					if (dX != 0) {
						lastDragX -= dX;
						touchDownX -= dX;
						// Precision drops one digit for each digit width the guide moves left and
						// rises when it moves right, clamped to 6..18; for example, maxDigits 9
						// and three widths left give 6.
						float value = (dragStartX - lastDragX) / digitWidth;
						precision = Math.min(18, Math.max(6, maxDigits - Math.round(value)));

						requestRedraw();
					}
				} else {
					if (dX != 0) {
						if (!panningX) {
							// Panning on an axis begins only after touchSlop is crossed; the slop
							// is taken off both the delta and the touch-down point so the grid
							// does not jump by it.
							if (Math.abs(dX) >= touchSlop) {
								panningX = true;
								touchDownX -= Math.signum(dX) * touchSlop;
								dX -= Math.signum(dX) * touchSlop;
							} else {
								dX = 0;
							}
						}
					}
					if (dY != 0) {
						if (!panningY) {
							if (Math.abs(dY) >= touchSlop) {
								panningY = true;
								touchDownY -= Math.signum(dY) * touchSlop;
								dY -= Math.signum(dY) * touchSlop;
							} else {
								dY = 0;
							}
						}
					}
					if (panningY && dY != 0 || panningX && dX != 0) {
						if (dX != 0) {
							// A finger moving right or down gives a negative delta and lowers the
							// offset; touchDown then follows the finger, so each move applies only
							// the new distance.
							offsetX = offsetX.add(BigInteger.valueOf(dX));
						}
						if (dY != 0) {
							offsetY = offsetY.add(BigInteger.valueOf(dY));
						}
						touchDownX -= dX;
						touchDownY -= dY;

						updateSelection(model);
						requestRedraw();
					}
				}
				// Consumed move events
				handled = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (multiTouch) {
					multiTouch = false;
					pinchingX = pinchingY = false;
					// Ending a pinch returns the extra padding and margin to zero, with the zoom
					// methods rescaling the offsets, so only a step change made during the pinch
					// remains.
					zoomY(0);
					zoomX(0);
					requestRedraw();
				} else if (dragging) {
					dragging = false;
					if (precision != maxDigits) {
						// Committing a new digit count changes every column's width by the same
						// number of digits; shifting offsetX by that change times the selected
						// column's index keeps that column near its place. For example, column 4
						// going from 9 to 7 digits with digit width 10 moves offsetX by −80.
						BigInteger columnMargin = BigInteger.valueOf(Math.round(selectedColumn * (precision - maxDigits) * digitWidth));
						offsetX = offsetX.add(columnMargin);
						maxDigits = precision;

						updateSelection(model);
					}
					requestRedraw();
				} else if (panningX || panningY) {
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int xVelocity = (int) velocityTracker.getXVelocity();
					int yVelocity = (int) velocityTracker.getYVelocity();
					int absYVelocity = Math.abs(yVelocity);
					int absXVelocity = Math.abs(xVelocity);
					// A fling starts when either velocity component, in pixels per second capped
					// at the system maximum, exceeds the system minimum.
					if (absYVelocity > minFlingVelocity || absXVelocity > minFlingVelocity) {
						startFling(xVelocity, yVelocity);
					}
					panningX = false;
					panningY = false;
				}

				// The tracker is cleared here, so the up event itself is not added below.
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				panningX = false;
				panningY = false;
				if (dragging) {
					dragging = false;
					requestRedraw();
				}
				if (!multiTouch) {
					// A second finger cancels pan and drag; the starting span on each axis is
					// recorded, and the wider one decides which axis the pinch zooms. Two pointers
					// at the same spot, with both spans zero, start no pinch.
					pinchSpanX = Math.abs(event.getX(0) - event.getX(1));
					pinchSpanY = Math.abs(event.getY(0) - event.getY(1));
					if (pinchSpanX != 0 || pinchSpanY != 0) {
						multiTouch = true;
						if (pinchSpanX > pinchSpanY) {
							pinchingX = true;
						} else {
							pinchingY = true;
						}
						requestRedraw();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (multiTouch) {
					multiTouch = false;
					pinchingX = pinchingY = false;
					zoomY(0);
					zoomX(0);
					requestRedraw();
				}
				// getPointerCount still includes the lifting pointer, so with two counted, the one
				// staying becomes the touch-down point and a following pan continues from it.
				if (event.getPointerCount() == 2) {
					int ignore = event.getActionIndex();
					int activeId = (ignore + 1) % 2;
					touchDownX = (int) event.getX(activeId);
					touchDownY = (int) event.getY(activeId);
				}
				break;
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}
		return handled || super.onTouchEvent(event);
	}

	/**
	 * The scroller flings from 0,0 over nearly the whole int range with no overscroll;
	 * computeScroll maps its position back onto the saved offsets.
	 */
	private void startFling(int velocityX, int velocityY) {
		flingStartX = offsetX;
		flingStartY = offsetY;
		scroller.fling(0, 0, velocityX, velocityY,
				Integer.MIN_VALUE + 1, Integer.MAX_VALUE,
				Integer.MIN_VALUE + 1, Integer.MAX_VALUE,
				0, 0);
		postInvalidateDelayed();
	}

	@Override
	public void setShowGrid(boolean show) {
		legendController.setLegendModel(model, show);
		if (graphViewListener != null) {
			graphViewListener.onShowGridChanged(show);
		}
	}

	@Override
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Returns the first and last row, then the first and last column, of the visible area widened
	 * by v rows and h columns on each side, using firstRow and firstColumn from the last layout.
	 * For example, with height 1000, header 60, rows 50 high, firstRow −9 and v 8, the 18 + 2 rows
	 * give −17 to 19.
	 */
	private long[] computeVisibleRange(int v, int h) {
		int fittedHeight = getHeight() - headerHeight;
		int itemRows = Math.max(fittedHeight / rowHeight, 2) + 2;
		int columnCount = Math.max((getWidth() - labelColumnWidth) / columnWidth, 2) + 2;

		return new long[]{
				firstRow - v, firstRow + itemRows + v,
				firstColumn - h, firstColumn + columnCount + h
		};
	}

	/**
	 * Lets the gesture detector act first on each touch: a double tap resets the zoom and is
	 * consumed, while the other callbacks return false so onTouchEvent keeps handling the event.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		boolean scrolled;

		@Override
		public boolean onDown(MotionEvent e) {
			touchDownX = (int) e.getX();
			touchDownY = (int) e.getY();
			scrolled = false;
			// While the legend is in its loading state, a touch hides it and stops the parent from
			// intercepting this gesture.
			if (legendController.isLoading()) {
				setShowGrid(false);
				requestRedraw();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			scrolled = true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!scrolled) {
				onShowPress(e);
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			resetZoom();
			return true;
		}
	}

	/**
	 * Builds a new legend model and its mesh loaders off the UI thread, reusing old loaders whose
	 * expression text is unchanged. Its results are installed by onResult or onCancelled only
	 * while its request id is current; otherwise it shuts down the loaders that only it holds.
	 */
	private final class UpdateLegendTask extends AsyncTask<Object, Void, Void> {
		private final List series;
		private final LegendModel model;
		private final SparseArray renderers;
		private final SparseArray oldRenderers;
		private final int requestId;
		private final int selected;
		private ErrorInfo error;

		private UpdateLegendTask(List items, int requestId, int selected) {
			this.series = items;
			this.requestId = requestId;
			this.selected = selected;
			this.model = new LegendModel();
			this.renderers = new SparseArray();
			this.oldRenderers = new SparseArray();

			// The view's loaders are copied when the task is created; reused ones are removed from
			// this copy later, so only the unused ones are shut down on install.
			SparseArray old = Table3DView.this.renderers;
			for (int i = 0; i < old.size(); i++) {
				oldRenderers.put(old.keyAt(i), (MeshLoader) old.valueAt(i));
			}
		}

		/**
		 * Syncs the error view, installs the model in the legend and scrolls to it, and, for a
		 * current request whose selection index is in range, loads the selected item's mesh
		 * through applyResult.
		 */
		private void applyResults() {
			final View errorView = Table3DView.this.errorView;
			if (errorView != null) {
				errorView.setVisibility(Table3DView.this.errorInfo == null ? View.GONE : View.VISIBLE);
			}
			if (model != null) {
				legendController.applyModel(model);
				legendController.scrollToSelected(model);
			}
			requestRedraw();

			if (requestId == Table3DView.this.requestId && model != null && selected >= 0 && selected < model.items.size()) {
				LegendItem item = (LegendItem) model.items.get(selected);
				Table3DView.this.applyResult(item);
			}
		}

		protected Void computeInBackground(Object... v) {

			// Polls every 100 ms until the view has a size, because the page caches below are
			// sized from the visible range.
			while (!sized && !isCancelled()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// ignore
				}
			}
			if (isCancelled()) {
				return null;
			}
			try {
				model.setMarkerBackground(editBackground);
				model.setSymbolIcon(warningIcon);
				RenderOptions options = new RenderOptions();
				options.textSize = axisLabelPaint.getTextSize();
				options.color = new ColorValue(tableStyle.mathTextColor);
				options.editable = false;
				options.centered = true;
				RenderContext context = new RenderContext(metrics);
				context.setPadding(padding);
				MeshCache meshCache = new MeshCache();
				long[] visible = computeVisibleRange(8, 2);
				// Each series item gets a vertex source, a loader and a laid-out name box; the
				// item at the selected index is marked hovered.
				for (int i = 0; i < series.size(); i++) {
					GraphItem item = (GraphItem) this.series.get(i);
					LegendItem legendItem = new LegendItem(model);
					int index = item.getIndex();
					String name = item.getText();

					// find an existing renderer
					MeshLoader meshLoader = (MeshLoader) oldRenderers.get(index);
					paging.VertexSource vertexSource;
					if (meshLoader != null) {
						// discard it if the expression text changed
						vertexSource = meshLoader.getVertexSource();
						// A loader is reused only when its vertex source text equals the item's
						// current text; otherwise the text is parsed again and a new loader is
						// built, and the old one stays in oldRenderers to be shut down.
						if (!vertexSource.text.equals(name)) {
							vertexSource = null;
							meshLoader = null;
						}
					} else {
						vertexSource = null;
					}
					if (vertexSource == null) {
						vertexSource = meshCache.parse(name, AppServices.getDefaults());
					}
					legendItem.key = index;
					legendItem.vertexSource = vertexSource;
					if (meshLoader == null) {
						paging.MeshSource params = createOptions();
						paging.PageCache pageCache = new paging.PageCache((int) (visible[1] - visible[0]) / 2, (int) (visible[3] - visible[2]) / 2, 1);
						meshLoader = new MeshLoader(pageCache, vertexSource, params, new RendererCallback(legendItem));
					} else {
						oldRenderers.remove(index);
					}
					renderers.put(index, meshLoader);
					legendItem.meshLoader = meshLoader;
					RenderedExpression nameBox = buildChart(vertexSource);
					nameBox.setOptions(options);
					nameBox.layout(context, null);
					legendItem.nameBox = nameBox;
					legendItem.graphItem = item;
					if (selected == i) {
						legendItem.hovered = true;
					}
					model.items.add(legendItem);
				}
				// When the history limit leaves room (zero means no limit) and the last item has
				// empty text, that item's name box becomes an add icon and it is marked as the
				// summary entry.
				if (maxHistorySize == 0 || maxHistorySize > series.size()) {
					RenderableItem contentBox = new RenderableItem(new RenderStyle());
					contentBox.setIcon(addIcon);
					RenderedExpression nameBox = new RenderedExpression(new IdentityExpression());
					nameBox.setContent(contentBox);
					nameBox.setOptions(options);
					nameBox.layout(context, null);
					int size = model.items.size();
					LegendItem legendItem = (LegendItem) model.items.get(size - 1);
					if (legendItem.graphItem.getText().length() == 0) {
						// replace name entry
						legendItem.nameBox = nameBox;
						legendItem.summary = true;
					}
				}

				model.setOptions(options);
				model.layout(context, null);
				model.selectItem(selected);
				model.setSelectedName(selectedName);
			} catch (Exception e) {
				// Exceptions are logged and recorded only if the task was not cancelled; the two
				// listed errors are recorded either way.
				if (!isCancelled()) {
					CommonApplication.getLogger().logError("Table3DView", "UpdateLegendTask", e);
					error = new ErrorInfo(series.toString(), e);
				}
			} catch (StackOverflowError | NoSuchMethodError e) {
				CommonApplication.getLogger().logError("Table3DView", "UpdateLegendTask", e);
				error = new ErrorInfo(series.toString(), e);
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the work is done. A current request is installed under the
		 * view's lock, releasing the loaders the new model dropped; a stale one shuts down its own
		 * loaders that the view does not hold. A cancelled task goes to onCancelled.
		 */
		protected void onResult(Void result) {
			if (!isCancelled()) {
				synchronized (Table3DView.this) {
					if (requestId == Table3DView.this.requestId) {
						Table3DView.this.errorInfo = error;
						Table3DView.this.model = model;
						Table3DView.this.renderers = renderers;
						releaseOldRenderers();
						applyResults();
					} else {
						releaseRenderers();
					}
				}
			} else {
				onCancelled();
			}
		}

		void releaseRenderers() {
			for (int j = 0; j < renderers.size(); j++) {
				MeshLoader meshLoader = (MeshLoader) renderers.valueAt(j);
				// A reused loader the view still holds stays alive for the installed model.
				if (Table3DView.this.renderers.indexOfValue(meshLoader) < 0) {
					meshLoader.shutdown();
				}
			}
		}

		/**
		 * Shuts down the loaders of the previous model that the new one did not reuse.
		 */
		void releaseOldRenderers() {
			for (int j = 0; j < oldRenderers.size(); j++) {
				MeshLoader renderer = (MeshLoader) oldRenderers.valueAt(j);
				renderer.shutdown();
			}
		}

		@Override
		protected void onCancelled() {
			synchronized (Table3DView.this) {
				if (requestId == Table3DView.this.requestId) {
					Table3DView.this.errorInfo = new ErrorInfo("Timeout");
					Table3DView.this.model = model;
					Table3DView.this.renderers = renderers;
					releaseOldRenderers();
					applyResults();
				} else {
					releaseRenderers();
				}
			}
		}

		@Override
		protected Void doInBackground(Object... v) {
			return computeInBackground(v);
		}

		@Override
		protected void onPostExecute(Void v) {
			onResult(v);
		}
	}

	/**
	 * Posted after loader events and data resets, so the view updates run on the UI thread.
	 */
	private final class HideProgressRunnable implements Runnable {
		@Override
		public void run() {
			if (Table3DView.this.progressBar != null) {
				Table3DView.this.progressBar.setVisibility(View.GONE);
			}
			final View errorView = Table3DView.this.errorView;
			if (errorView != null) {
				errorView.setVisibility(Table3DView.this.errorInfo == null ? View.GONE : View.VISIBLE);
			}
			// Rebinds the legend rows, so an item's error (set by onStop) shows its badge.
			legendController.invalidateLegend();
			Table3DView.this.requestRedraw();
		}
	}

	/**
	 * Receives a loader's events for one legend item. Start shows progress through postRefresh;
	 * stop and each page event copy the loader's last error to the view (stop also to the item)
	 * and post a UI update that hides progress and redraws.
	 */
	private final class RendererCallback implements GraphControlListener {
		LegendItem item;

		RendererCallback(LegendItem item) {
			this.item = item;
		}

		@Override
		public void onStart() {
			postRefresh();
		}

		@Override
		public void onStop() {
			Table3DView.this.errorInfo = item.info = item.meshLoader.getLastError();
			post(new HideProgressRunnable());
		}

		@Override
		public void onEvent(paging.Page3D page) {
			Table3DView.this.errorInfo = item.meshLoader.getLastError();
			post(new HideProgressRunnable());
		}
	}

	/**
	 * Controller for the animation of the legend
	 */
	class LegendController implements us.evveno.android.graph.LegendController {
		/**
		 * Attached on each layout; several methods check it for null, but drag, setLoading,
		 * continueScroll and setLegendModel use it directly and expect it to be attached.
		 */
		LegendView legend;

		boolean legendVisible;
		/**
		 * While true, the model shows item values through setShowValues.
		 */
		boolean loading;
		/**
		 * Set by every legend refresh; onItemTapped reads it to switch into loading mode.
		 */
		boolean dirty;

		/**
		 * Legend model x-scroll
		 */
		int scrollX;

		/**
		 * Legend model y-scroll
		 */
		int scrollY;
		OverScroller scroller;
		/**
		 * Scroll positions saved when a gesture or animation starts; drag measures from them, and
		 * a finished hide animation restores anchorY.
		 */
		int anchorX;
		int anchorY;

		LegendController(Context context) {
			scroller = new OverScroller(context);
		}

		@Override
		public boolean setChecked(LegendItem item, boolean checked) {
			if (checked) {
				if (item.index != selectedIndex) {
					return onItemTapped(item, null);
				}
			}
			return true;
		}

		@Override
		public boolean beginScroll() {
			if (!isLoading()) {
				// if we were not previously loading, then load
				setLoading(true);
				invalidateLegend();
				requestRedraw();
			}
			anchorX = 0;
			anchorY = getScrollY();
			return true;
		}

		@Override
		public boolean onItemTapped(LegendItem item, String title) {
			if (item.index != selectedIndex) {

				if (selectedIndex >= 0 && selectedIndex < model.items.size()) {
					LegendItem oldItem = (LegendItem) model.items.get(selectedIndex);
					oldItem.hovered = false;
				}
				item.hovered = true;
				selectedIndex = item.index;
				selectedName = null;
				model.selectItem(selectedIndex);
				model.setSelectedName(null);
				if (graphViewListener != null) {
					graphViewListener.onTraceChanged(selectedIndex, null);
				}
				invalidateLegend();
				applyResult(item);
			}
			if (dirty) {
				// if the model was previously set dirty compute and redraw
				setLoading(true);
				invalidateLegend();
				requestRedraw();
			}
			scrollX = anchorX = item.getCount();
			anchorY = getScrollY();
			return true;
		}

		@Override
		public void drag(int dX, int dY) {
			int x = getScrollX();
			int y = getScrollY();
			if (dX < 0) {
				x = Math.min(0, anchorX - dX);
			} else if (dX > 0) {
				int width = legend.getChildAt(selectedIndex).getWidth();
				int parentWidth = getWidth();
				if (width > parentWidth) {
					x = Math.max(-width + parentWidth, anchorX - dX);
				}
			}

			if (dY < 0) {
				y = Math.min(0, anchorY - dY);
			} else if (dY > 0) {
				int cancelHeight = legend.getHeight() - legend.getMinHeight();
				y = Math.max(-cancelHeight, anchorY - dY);
			}

			if (getScrollY() != y) {
				setScrollY(y);
			}
			if (getScrollX() != x) {
				setItemOffset(model.getSelectedItem(), x);
			}
		}

		@Override
		public void setType(LegendItem item, int position) {
			item.seriesType = paging.SeriesType.values()[position];
			invalidateLegend();
		}

		int getScrollX() {
			return scrollX;
		}

		int getScrollY() {
			return scrollY;
		}

		void attachLegend(LegendView legend) {
			this.legend = legend;
			legend.setVisibility(legendVisible ? View.VISIBLE : View.GONE);
			legend.setController(this);
			legend.applyElementTheme(tableStyle);
		}

		boolean isLoading() {
			return loading;
		}

		boolean isLegendVisible() {
			return legendVisible;
		}

		void invalidateLegend() {
			// Marks the legend dirty and rebinds its rows so changed item state is shown.
			dirty = true;
			if (legend != null) {
				legend.refreshItems();
				legend.invalidate();
			}
		}

		/**
		 * Replaces and refreshes the legend model
		 */
		void applyModel(LegendModel model) {
			dirty = true;
			// The new model's value display follows the current loading state.
			model.setShowValues(loading);
			if (legend != null) {
				legend.setModel(model);
			}
		}

		/**
		 * Positions the legend, so that the selected item is fully visible.
		 */
		protected void scrollToSelected(LegendModel model) {
			// If the selected row has not been laid out yet, its width and the heights of the rows
			// above it are measured to estimate its position. The scroll changes only when the
			// row's top lies above the visible area, which then makes it the top; a missing row
			// resets the scroll to zero.
			if (legend != null && model != null) {
				int parentOffset = getScrollY();
				View selected = legend.getChildAt(selectedIndex);
				if (selected != null) {
					int scrollX = getScrollX();
					int width = selected.getWidth();
					if (width == 0) {
						selected.measure(0, 0);
						width = selected.getMeasuredWidth();
					}
					// When the row fits beside the current offset, its offset becomes zero if it
					// is narrower than the view, or else the offset that aligns its right end with
					// the view.
					if (width < getWidth() - scrollX) {
						int offset = Math.min(0, -width + getWidth());
						setItemOffset(((LegendItemView) selected).getItem(), offset);
					}
					int top = selected.getTop();
					if (top == 0 && selected.getHeight() == 0) {
						legend.measure(0, 0);
						int j = 0;
						while (j < selectedIndex) {
							top += legend.getChildAt(j).getMeasuredHeight();
							j++;
						}
					}
					if (top < -parentOffset) {
						parentOffset = -top;
					}
				} else {
					parentOffset = 0;
				}
				setScrollY(parentOffset);
			}
		}

		void resetScroll() {
			setScrollY(0);
		}

		/**
		 * Scrolls the legend within the current animation
		 *
		 * @return true if more scrolling is required
		 */
		boolean continueScroll() {
			// Applies the animation's current position. When the animation finishes with the
			// legend fully above the top, the legend is hidden and the scroll returns to the
			// anchor for the next show. Returns true on every frame the animation computed,
			// including the last.
			if (scroller.computeScrollOffset()) {
				setScrollY(scroller.getCurrY());
				if (scroller.isFinished() && getScrollY() <= -legend.getHeight()) {
					if (isLegendVisible()) {
						setLegendVisibility(false);
					}
					setScrollY(anchorY);
				}
				return true;
			}
			return false;
		}

		/**
		 * Sets the loading state of the model and refreshes the legend items.
		 */
		void setLoading(boolean loading) {
			// A change of state needs both the model and the legend to be present.
			if (this.loading != loading) {
				this.loading = loading;
				model.setShowValues(loading);
				legend.refreshItems();
				legend.invalidate();
			}
		}

		@Override
		public void position() {
			scrollToSelected(model);
		}

		/**
		 * Shows or hides the legend view.
		 */
		void setLegendVisibility(boolean visibility) {
			this.legendVisible = visibility;
			if (legend != null) {
				legend.setVisibility(visibility ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Controls the animation of the legend.
		 * <p>
		 * If the model is null, then just change the visibility. Otherwise
		 * scroll the legend into or out of view.
		 *
		 * @param model the legend model
		 * @param show  if true, animates the legend into view. Otherwise
		 *              the legend is scrolled off the top.
		 */
		void setLegendModel(LegendModel model, boolean show) {
			if (model != null) {
				// A running animation is stopped and snapped back to its anchor before a new one
				// starts.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
					setScrollY(anchorY);
				}
				anchorY = getScrollY();
				if (show) {
					setLegendVisibility(true);
					setLoading(true);
					invalidateLegend();
					scrollToSelected(model);
					// The legend is first moved one full height up, then animated down to the
					// position scrollToSelected chose.
					int height = legend.getHeight();
					int currentY = getScrollY();
					setScrollY(-height);
					scroller.startScroll(0, -height, 0, height + currentY);
				} else {
					// Hiding animates from the current position to minus the legend's height,
					// where continueScroll hides the legend.
					int height = legend.getHeight();
					scroller.startScroll(0, getScrollY(), 0, -height - getScrollY());
				}
				postInvalidateDelayed();
			} else {
				setLegendVisibility(show);
			}
		}

		void setItemOffset(LegendItem item, int value) {
			// Stores the horizontal offset both here and on the item, then rebinds the legend
			// rows.
			scrollX = value;
			item.setCount(value);
			if (legend != null) {
				legend.refreshItems();
				legend.invalidate();
			}
		}

		void setScrollY(int value) {
			// The legend is scrolled by the negated value, so negative values move its content up.
			scrollY = value;
			if (legend != null) {
				legend.scrollTo(0, -value);
			}
		}
	}
}
