/*
 * Draws a scrolling table: a fixed left "var" column of row labels, each the row number times
 * `step`, then one column per expression, with a rendered header and numeric cells. Loading runs
 * on background threads started by `loadData` and `refreshGraph`; `reset` and `updateProgressBar`
 * post their tasks back to the view. Each request carries the `requestId` current when it started.
 * Horizontal layout lives in `columnWidths`, which `computeColumnWidths` rebuilds on every draw;
 * `getColumnAt`, `onTouchEvent`, `drawRows` and `scrollToSelected` all walk that same array.
 * Zooming changes `step` through a 1, 2, 5 sequence and re-centres `xOffset`. Dragging a column
 * divider changes that column's digit precision.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import us.evveno.android.R;
import formula.Dictionary;
import us.evveno.android.math.Renderer;
import cb.ErrorInfo;
import ub.NumberFormatter;
import cb.DisplayUtils;
import paging.GraphConstants;
import paging.GraphOptions;
import paging.Page2D;
import paging.Page2DSet;
import paging.PointSource;
import us.evveno.android.lib.AppServices;
import wb.Cache;

public class TableView extends View {

    /**
     * Bounds for per-column precision when the user drags a divider; a drag result is clamped into
     * this range.
     */
    private static final int MIN_PRECISION = 6;
    private static final int MAX_PRECISION = 18;

    boolean ready;

    boolean dragging;
    /**
     * Row offset of the centre row, in whole rows: `drawRows` shifts by `xOffset * rowHeight`, and
     * the zoom methods rescale it so the value at the centre stays put.
     */
    private long xOffset;
    boolean laidOut;
    /**
     * Layout of 2 * columns + 3 widths: [0] left margin, [1] label column, then for each column a
     * gap followed by the content width, then a trailing margin last.
     */
    private float[] columnWidths;
    private float contentWidth;
    private double headerHeight;
    private double rowHeight;
    int totalCount;
    private float charWidth;
    private TextPaint textPaint;
    TextPaint legendPaint;
    private GestureDetector gestureDetector;

    private boolean columnDragging;
    private float touchDownX;
    private float touchDownY;
    private float dragStartX;
    private float dragCurrentX;
    private int draggedColumnIndex;

    int selectedPosition;
    int selectedIndex;
    TableData tableData;
    List rowHeaders;
    GraphLoader graphLoader;
    /**
     * Bumped by `loadData` and `reset`; the new value is handed to each load or refresh task so
     * that task carries the request it belongs to.
     */
    volatile int requestId;
    View errorView;
    ErrorInfo errorInfo;
    BigDecimal step;
    Dictionary dictionary;
    /**
     * Number of digits shown per column; it grows with `defaultPrecision` in `computeColumnWidths`
     * and is restored from saved state.
     */
    private int[] columnPrecisions;
    private ZoomButtonsController zoomController;
    private int defaultPrecision = 15;
    private boolean readOnly;
    private int bottomLine;
    ProgressBar progressBar;
    Drawable editGroupDrawable;
    private Drawable editTextDrawable;

    DisplayMetrics displayMetrics;
    private boolean zoomEnabled = true;
    GraphSelectionListener graphSelectionListener;

    public TableView(Context context) {
        super(context);
        init();
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs once from each constructor, so all paints, the zoom controller and the gesture detector
     * exist before any measure, draw or touch.
     */
    void init() {
        final Resources res = getResources();
        // Works on a copy, so the resources' own metrics object is not the one passed to
        // `applyConfiguration` and used for text sizing.
        displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(res.getDisplayMetrics());
        DisplayUtils.applyConfiguration(displayMetrics, res.getConfiguration());

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));

        legendPaint = new TextPaint();
        legendPaint.setColor(Color.BLACK);
        legendPaint.setStrokeWidth(1.5f);
        legendPaint.setAntiAlias(true);
        legendPaint.setTextSize(res.getDimension(R.dimen.legend_text_size));
        legendPaint.setTextAlign(Paint.Align.CENTER);

        step = new BigDecimal("0.1");

        zoomController = new ZoomButtonsController(this);
        zoomController.setOnZoomListener(new TableZoomListener(this));

        ViewGroup.LayoutParams zoomParams = zoomController.getZoomControls().getLayoutParams();
        if (zoomParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) zoomParams).gravity = Gravity.CENTER_HORIZONTAL;
        }

        Rect bounds = new Rect();
        // `charWidth` is the average width of one digit: the bounds of "000" divided by 3, using
        // integer `Rect` fields. It is the unit for column widths, precision changes and the
        // divider hit distance.
        textPaint.getTextBounds("000", 0, 3, bounds);
        charWidth = (bounds.left + bounds.right) / 3;

        columnPrecisions = new int[0];

        editGroupDrawable = res.getDrawable(R.drawable.edit_group_holo);
        editTextDrawable = res.getDrawable(R.drawable.edit_text_holo);

        gestureDetector = new GestureDetector(new TableGestureListener(this));
    }

    /**
     * Steps `step` up through 1, 2, 5 times powers of ten by looking at the last digit of its
     * unscaled value: 1 or 5 doubles it, 2 multiplies by 2.5. For example 0.1 becomes 0.2, then
     * 0.5, then 1. `stripTrailingZeros` turns 0.50 into 0.5, so the last digit stays meaningful
     * for the next call.
     */
    protected void zoomOut() {
        int mod = step.unscaledValue().remainder(BigInteger.TEN).intValue();
        if (mod == 1 || mod == 5) {
            step = step.multiply(new BigDecimal(2));
            step = step.stripTrailingZeros();
            // Keeps the centre value fixed: centre row = scrollY/rowHeight + xOffset, and halving
            // it while scrollY is unchanged gives (xOffset - scrollY/rowHeight) / 2. For example
            // xOffset 100 with no scroll becomes 50.
            xOffset = (long) ((xOffset - getScrollY() / rowHeight) / 2.0);
        } else if (mod == 2) {
            step = step.multiply(new BigDecimal("2.5"));
            step = step.stripTrailingZeros();
            // Same centre rule for a factor of 2.5: (xOffset + s) / 2.5 - s equals (xOffset - 1.5
            // s) / 2.5, where s is scrollY/rowHeight.
            xOffset = (long) ((xOffset - getScrollY() * 1.5 / rowHeight) / 2.5);
        }
        // A scale of -9 or lower means the step is at least 1E+9, so zooming out stops there.
        if (step.scale() <= -9) {
            zoomController.setZoomOutEnabled(false);
        }
        zoomController.setZoomInEnabled(true);
        loadData(null);
    }

    /**
     * Reverse of `zoomOut`: a last digit of 1 or 2 halves the step (0.1 to 0.05, 0.2 to 0.1) and 5
     * divides by 2.5 (0.5 to 0.2). The centre row is rescaled as (xOffset + s) * factor - s.
     */
    protected void zoomIn() {
        int mod = step.unscaledValue().remainder(BigInteger.TEN).intValue();
        if (mod == 1 || mod == 2) {
            step = step.divide(new BigDecimal(2));
            xOffset = (long) (xOffset * 2L + getScrollY() / rowHeight);
        } else if (mod == 5) {
            step = step.divide(new BigDecimal("2.5"));
            xOffset = (long) (xOffset * 2.5 + getScrollY() * 1.5 / rowHeight);
        }
        // `mod` is the digit before dividing. Zooming in is switched off once the offset passes
        // 1073741823 in magnitude, or once a halving from a 2 leaves the scale above 9.
        if (Math.abs(xOffset) > 1073741823 || (step.scale() > 9 && mod == 2)) {
            zoomController.setZoomInEnabled(false);
        }
        zoomController.setZoomOutEnabled(true);
        loadData(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        zoomController.setVisible(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        TableSavedState ss = new TableSavedState(parcelable);
        ss.rowOffset = xOffset;
        ss.scrollX = getScrollX();
        ss.scrollY = getScrollY();
        ss.selectedIndex = selectedIndex;
        ss.selectedPosition = selectedPosition;
        ss.totalCount = totalCount;
        ss.precisions = columnPrecisions;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof TableSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        TableSavedState ss = (TableSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        xOffset = ss.rowOffset;
        selectedIndex = ss.selectedIndex;
        selectedPosition = ss.selectedPosition;
        totalCount = ss.totalCount;
        // Replaces the whole precision array; `computeColumnWidths` pads it again if more columns
        // arrive later.
        columnPrecisions = ss.precisions;
        scrollTo(ss.scrollX, ss.scrollY);
    }

    /**
     * Maps a touch in the header band to an item position, or returns -1. The fixed label area
     * [0..2] is taken off in screen space, and only then is `scrollX` added, because that area
     * does not scroll. The loop then steps over each column's content and the gap after it; when
     * `x` falls inside content `w[i]`, column (i - 3) / 2 is hit. Multi-item columns ask their
     * renderer for a sub-item.
     */
    protected int getColumnAt(int x, int y) {
        TableData td = tableData;
        if (td != null && y < headerHeight) {
            float[] w = columnWidths;
            x -= w[0] + w[1] + w[2];
            if (x > 0) {
                x += getScrollX();
                for (int i = 3; i < w.length; i += 2) {
                    if (x >= 0 && x <= w[i]) {
                        i -= 3;
                        int k = i / 2;
                        Column c = (Column) td.columns.get(k);
                        if (c.itemCount > 1) {
                            int p = c.renderer.getItemAt(x, y);
                            return p > 0 ? c.startIndex + p : c.startIndex;
                        }
                        return c.startIndex;
                    } else {
                        x -= w[i] + w[i + 1];
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();

        int scrollX = getScrollX();

        // The gesture detector gets first say; the manual handling below runs only when it does
        // not consume the event.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                float divider;
                if (columnWidths != null) {
                    // Divider positions are midpoints of the gaps after each column, in content
                    // coordinates, hence the comparison with `touchDownX + scrollX`. The loop does
                    // not stop at the first hit, so when dividers lie within `charWidth` of each
                    // other the last one wins.
                    divider = columnWidths[0] + columnWidths[1] + columnWidths[2] / 2;
                    for (int i = 2; i < columnWidths.length - 2; i += 2) {
                        divider += columnWidths[i] / 2 + columnWidths[i + 1] + columnWidths[i + 2] / 2;
                        if (i == columnWidths.length - 3) {
                            divider += columnWidths[i + 2] / 2;
                        }
                        if (Math.abs(divider - touchDownX - scrollX) <= charWidth) {
                            columnDragging = true;
                            draggedColumnIndex = (i - 2) / 2;
                            dragStartX = dragCurrentX = divider;
                            invalidate();
                        }
                    }
                }
                if (!columnDragging && zoomEnabled) {
                    zoomController.setVisible(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (columnDragging) {
                    columnDragging = false;
                    // Converts the divider move into whole digits. Dragging right by 3 `charWidth`
                    // gives dx = -3 and adds 3 digits; 15 + 5 would be clamped to 18.
                    float dx = dragStartX - dragCurrentX;
                    columnPrecisions[draggedColumnIndex] = Math.min(MAX_PRECISION,
                        Math.max(MIN_PRECISION, columnPrecisions[draggedColumnIndex] - Math.round(dx / charWidth)));
                    invalidate();
                }
                if (dragging) {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = touchDownX - x;
                if (columnDragging) {
                    // While a divider is dragged only the guide line moves; it is redrawn only
                    // after moving at least one pixel.
                    float newX = dragStartX - dx;
                    if (Math.abs(dragCurrentX - newX) >= 1) {
                        dragCurrentX = newX;
                        invalidate();
                    }
                } else if (touchDownX != x || touchDownY != y) {
                    // Horizontal scroll is limited to the content width. Vertical scroll has no
                    // bound, since row labels continue without end, and `refreshGraph` loads data
                    // for the rows now shown.
                    scrollTo(
                        Math.min(Math.max(0, (int) dx + scrollX), (int) contentWidth - getWidth()),
                        (int) (touchDownY - y) + getScrollY());
                    touchDownX = x;
                    touchDownY = y;

                    refreshGraph();
                }
                return true;
        }

        return super.onTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec));
    }

    /**
     * Without an exact size, asks only for the suggested minimum plus padding, capped by an
     * AT_MOST limit, so a parent normally has to give this view its size.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The row height is one font line plus a pixel; `drawColumns` later replaces
        // `headerHeight` with a value taken from the header data.
        float h1 = textPaint.getFontSpacing();
        headerHeight = h1 + textPaint.descent();

        rowHeight = h1 + 1;

        ready = true;
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Columns and rows each draw between `save` and `restore`, so the clip regions and
        // translations of one pass do not leak into the other.
        canvas.save();
        drawColumns(canvas, tableData);
        canvas.restore();

        canvas.save();
        drawRows(canvas, rowHeaders);
        canvas.restore();

        if (columnDragging) {
            int height = getHeight();
            int scrollY = getScrollY();

            // `dragCurrentX` is in content coordinates like the dividers, so the guide line lands
            // under the finger on the already scrolled canvas.
            canvas.drawLine(dragCurrentX, scrollY, dragCurrentX, height + scrollY, textPaint);
        }
    }

    protected void drawColumns(Canvas canvas, TableData td) {
        List<Column> columns = td == null ? null : td.columns;
        // With no data one empty column is still laid out, so the label column, margins and a
        // separator line are drawn.
        int columnCount = td == null ? 1 : columns.size();
        int height = getHeight();
        int width = getWidth();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        float yOffset;

        float spacing = textPaint.getStrokeWidth();
        int h;

        // With no headers, the header band is sized from the legend font to hold the "var"
        // caption; otherwise it takes the header data's own bounds plus its extra height.
        if (td == null || columns.size() <= 0) {
            headerHeight = legendPaint.descent() * 2 - legendPaint.ascent();
            yOffset = (float) (scrollY + headerHeight - legendPaint.descent() / 2);
            h = 0;
        } else {
            headerHeight = td.bottom - td.top + spacing / 2 + td.getExtraHeight();
            yOffset = (float) (scrollY - td.top);
            h = td.getTextOffset();
        }

        // Widths are recomputed on every draw, so touch handling always uses the layout of the
        // last frame.
        columnWidths = computeColumnWidths(columnCount, width, height, scrollY);
        float x = columnWidths[0] + columnWidths[1] / 2;
        canvas.drawText("var", scrollX + x, yOffset + h, legendPaint);
        x += columnWidths[1] / 2 + columnWidths[2] / 2;

        Paint pink = new Paint(textPaint);
        pink.setColor(0xFFE7C3CD);

        Paint gray = new Paint(textPaint);
        gray.setColor(0xFFA7A4BC);

        canvas.drawLine(scrollX + x, scrollY, scrollX + x, scrollY + height, pink);
        canvas.drawLine(scrollX + 2, scrollY + (float) headerHeight, scrollX + width - 2, scrollY + (float) headerHeight, gray);

        // Once scrolled sideways, the clip's left edge is moved past the fixed label area so
        // scrolled columns do not paint over the row labels.
        if (scrollX > 0) {
            Rect r = new Rect();
            canvas.getClipBounds(r);
            r.left = (int) (columnWidths[0] + columnWidths[1] + scrollX + columnWidths[2]);
            canvas.clipRect(r);
        }

        for (int i = 0; i < columnCount; i++) {
            // `x` advances to the centre of column i: half the gap before it, then half its
            // content.
            float w1 = columnWidths[i * 2 + 2] / 2;
            float w2 = columnWidths[i * 2 + 3] / 2 + w1;
            x += w2;

            if (td != null && i < columns.size()) {
                Column c = columns.get(i);

                RectF bounds = c.bounds;

                canvas.save();
                // Centres the header drawing on the column, but shifts it no further than half the
                // column width, so wide headers start at the column's left edge.
                canvas.translate(x - Math.min(bounds.centerX(), w2 - spacing), yOffset);

                Rect r = new Rect();
                canvas.getClipBounds(r);
                r.right = (int) (w2 - spacing) * 2;
                canvas.clipRect(r);

                Renderer renderer = c.renderer;
                if (editGroupDrawable != null) {
                    // A column covers positions `startIndex` to `startIndex + itemCount - 1`; when
                    // `selectedPosition` falls in that range the group background and renderer are
                    // put into the selected state, with the item index made relative to the
                    // column.
                    if (selectedPosition >= c.startIndex && selectedPosition < c.startIndex + c.itemCount) {
                        editGroupDrawable.setState(Renderer.SELECTED_STATE);
                        renderer.setSelected(true);
                        renderer.setSelectedIndex(selectedPosition - c.startIndex);
                    } else {
                        editGroupDrawable.setState(Renderer.DEFAULT_STATE);
                        renderer.setSelected(false);
                    }
                    editGroupDrawable.setBounds(
                        (int) bounds.left,
                        (int) bounds.top,
                        (int) Math.min(bounds.right, r.right),
                        (int) bounds.bottom);
                    editGroupDrawable.draw(canvas);
                }

                if (renderer != null) {
                    r.right -= td.getRightInset();
                    canvas.clipRect(r);
                    canvas.translate(renderer.getOffsetX(), renderer.getOffsetY());
                    renderer.draw(canvas);
                }

                canvas.restore();
            }

            // Moves to the next separator: half this column's content plus half the next gap, or
            // the whole trailing margin after the last column.
            if (i < columnCount - 1) {
                x += columnWidths[i * 2 + 3] / 2 + columnWidths[i * 2 + 4] / 2;
            } else {
                x += columnWidths[i * 2 + 3] / 2 + columnWidths[i * 2 + 4];
            }
            if (x > 0) {
                canvas.drawLine(x, scrollY, x, scrollY + height, gray);
            }
        }
    }

    /**
     * Pads the precision array with `defaultPrecision` for new columns and keeps existing values.
     * The label column is then sized for the largest row number in view, taking the furthest
     * visible row from either end around the centre. For example step 0.1 and row 250 give "25.0",
     * which with one spare character is 5 digit widths.
     */
    protected float[] computeColumnWidths(int columnCount, int width, int height, int scrollY) {
        if (columnPrecisions.length < columnCount) {
            int[] newPrecisions = new int[columnCount];
            Arrays.fill(newPrecisions, defaultPrecision);
            System.arraycopy(columnPrecisions, 0, newPrecisions, 0, columnPrecisions.length);
            columnPrecisions = newPrecisions;
        }
        double rowCount = (height - headerHeight) / rowHeight + 1;
        double r1 = scrollY / rowHeight + xOffset + (rowCount - 1) / 2;
        double r2 = scrollY / rowHeight + xOffset - (rowCount - 1) / 2 - 1;
        double maxY = Math.max(Math.abs(r1), Math.abs(r2));

        BigDecimal y = new BigDecimal((long) maxY).multiply(step);
        int lc = y.scale();
        // Labels with more than 6 decimals use an exponent form, which keeps very small steps from
        // producing long labels.
        String s = lc > 6 ? y.movePointRight(lc).toPlainString() + "E-" + lc : y.toPlainString();
        int labelChars = s.length() + 1;

        int count = columnCount * 2 + 3;

        float h = charWidth / 2;
        float w = h * 2 + textPaint.getStrokeWidth();

        float[] widths = new float[count];
        widths[0] = h;
        widths[1] = labelChars * charWidth;
        for (int i = 0; i < columnCount; i++) {
            widths[i * 2 + 2] = w;
            widths[i * 2 + 3] = charWidth * columnPrecisions[i];
        }
        widths[count - 1] = columnCount == 0 ? w : h;

        // `totalWidth` starts with an extra half digit, so the scroll limit leaves a small margin
        // past the trailing edge.
        float totalWidth = h;
        for (int i = 0; i < count; i++) {
            totalWidth += widths[i];
        }
        contentWidth = totalWidth;

        // Leftover width is split into `count - 1` shares of h: one for the left margin, two for
        // each of the `columnCount` gaps and one for the trailing margin, which adds up to exactly
        // the leftover. With many shares the cap of 1.5 digits per share leaves the rest unused.
        if (totalWidth < width) {
            // Spread the remaining width over the gaps
            h = (width - totalWidth) / (count - 1);
            h = Math.min(h, charWidth * 1.5f);
            widths[0] += h;
            for (int i = 2; i < count - 1; i += 2) {
                widths[i] += h * 2;
            }
            widths[count - 1] += columnCount == 0 ? h * 2 : h;
            contentWidth = width;
        }
        return widths;
    }

    protected void drawRows(Canvas canvas, List rows) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int height = getHeight();

        float[] w = columnWidths;

        // Rows are laid out around the vertical centre: row l is drawn at l * rowHeight + yOffset,
        // and the `-xOffset * rowHeight` term puts row `xOffset` in the middle when not scrolled.
        double rowCount = (height - headerHeight) / rowHeight + 1;
        double firstVisibleRow = scrollY / rowHeight + xOffset - (rowCount - 1) / 2 - 1;
        float xOff1 = w[0] + w[1];
        double yOffset = -textPaint.ascent() + headerHeight / 2 + height / 2 - xOffset * rowHeight + 1;

        // The first label is the first visible row times `step`; later labels add `step` each
        // time, so BigDecimal keeps them exact, for example 0.1, 0.2, 0.3 with no rounding drift.
        BigDecimal y = new BigDecimal((long) firstVisibleRow).multiply(step);
        int lc = y.scale();
        Rect r = new Rect();
        canvas.getClipBounds(r);
        r.top = (int) (scrollY + headerHeight + 4);
        canvas.clipRect(r);
        // Right alignment stays set on the shared paint, so labels and values line up on their
        // right edges at `xOff1`.
        textPaint.setTextAlign(Paint.Align.RIGHT);

        Paint gray = new Paint(textPaint);
        gray.setColor(0xFF7C79A4);
        gray.setStrokeWidth(1);

        for (long l = (long) firstVisibleRow; l < firstVisibleRow + rowCount; l++) {
            float yPos = (float) (l * rowHeight + yOffset);

            canvas.drawLine(scrollX + 2, yPos + textPaint.descent(), getWidth() + scrollX - 2, yPos + textPaint.descent(), gray);

            canvas.drawText(formatValue(y, lc), scrollX + xOff1, yPos, textPaint);

            y = y.add(step);
        }

        if (rows == null || rows.size() == 0) {
            return;
        }

        r.left = (int) (scrollX + xOff1 + w[2]);
        canvas.clipRect(r);

        Double[][] values = buildValueGrid(rows, firstVisibleRow, rowCount);
        // Draws only as many columns as both the row list and the current layout have.
        int m = Math.min(rows.size(), (w.length - 3) / 2);

        for (int i = 0; i < m; i++) {
            // `xOff1` moves to the right edge of column i's content, where right-aligned values
            // end.
            xOff1 += w[i * 2 + 2] + w[i * 2 + 3];

            for (long row = (long) firstVisibleRow; row < firstVisibleRow + rowCount; row++) {
                float yPos = (float) (row * rowHeight + yOffset);

                Double value = values[i][(int) (row - firstVisibleRow)];
                if (value != null && !value.isNaN()) {
                    canvas.drawText(
                        NumberFormatter.format(value, columnPrecisions[i]),
                        xOff1,
                        yPos,
                        textPaint);
                }
            }
        }
    }

    /**
     * When the scale is above 6, the decimal point is moved `scale - 1` places, leaving one
     * decimal and an exponent. For example 0.0000005 (scale 7) becomes "0.5E-6". The result then
     * passes through `localize`.
     */
    public String formatValue(BigDecimal y, int scale) {
        String s = scale > 6 ? y.movePointRight(scale - 1).toPlainString() + "E-" + (scale - 1) : y.toPlainString();
        s = NumberFormatter.localize(s);
        return s;
    }

    /**
     * Builds, for each row entry, a grid of cell values by visible row. Points come in pairs: the
     * first divided by `step` and rounded gives the row index, and the second is stored there. For
     * example step 0.1, pair (0.3, 0.09) and first row 0 set values[i][3] = 0.09. The range check
     * accepts the row exactly `rowCount` past the first, hence the extra slot.
     */
    protected Double[][] buildValueGrid(List rows, double firstVisibleRow, double rowCount) {
        int n = rows.size();
        Double[][] values = new Double[n][(int) rowCount + 1];

        for (int i = 0; i < n; i++) {
            Row row = (Row) rows.get(i);
            if (row != null) {
                for (int k = 0; k < row.chunks.size(); k++) {
                    Chunk chunk = (Chunk) row.chunks.get(k);
                    for (int j = 0; j < chunk.segments.length; j++) {
                        Segment segment = chunk.segments[j];
                        double[] points = segment.points;
                        if (points == null || points.length == 0 || segment.end < firstVisibleRow || segment.start > firstVisibleRow + rowCount) {
                            continue;
                        }
                        for (int x = 0; x < points.length; x += 2) {
                            double value = points[x];
                            double row1 = points[x + 1];
                            int index = (int) Math.round(value / step.doubleValue());
                            if (index < firstVisibleRow || index > firstVisibleRow + rowCount) {
                                continue;
                            }
                            values[i][(int) (index - firstVisibleRow)] = row1;
                        }
                        // Only the first segment of each chunk that has points and overlaps the
                        // range is read.
                        break;
                    }
                }
            }
        }
        return values;
    }

    /**
     * Passing expressions starts a fresh `TableData` with a header thread and a data thread.
     * Passing null, as the zoom methods do, reuses the current data and starts only a data thread
     * with no expressions.
     */
    public void loadData(ExpressionList expressionList) {
        {
            int requestId = ++this.requestId;
            ArrayList expressions = null;
            final TableData tableData = expressionList != null ? new TableData() : this.tableData;
            if (expressionList != null) {
                expressions = new ArrayList<>(expressionList.getExpressions());
                totalCount = expressionList.getCount();
                Thread t1 = new Thread(new HeaderLoadTask(this, tableData, expressions, requestId, totalCount));
                t1.start();
            }
            new Thread(new DataLoadTask(this, tableData, expressions, requestId)).start();
        }
    }

    /**
     * Pads with nulls so a row ends up at the list position equal to its `index`. For example
     * indices 0 and 2 give [row0, null, row2]. A row whose index is below the running count is
     * appended without padding.
     */
    protected List buildRowList(Row[] rows) {
        if (rows != null) {
            List list = new ArrayList();
            int k = 0;
            for (Row row : rows) {
                // Pad missing indices with empty rows
                while (row.index > k) {
                    list.add(null);
                    k++;
                }
                list.add(row);
                if (row.index == k) {
                    k++;
                }
            }
            return list;
        }
        return null;
    }

    public int getBottomLine() {
        return bottomLine;
    }

    /**
     * Scrolls by half the change in the bottom inset, which keeps the centre row in the middle of
     * the shrunken or grown area. The zoom controls are padded so they stay above that inset.
     */
    public void setBottomLine(int bottomLine, int softButtonsHeight) {
        int bottom = bottomLine + softButtonsHeight;
        int lastOffset = bottom - this.bottomLine;
        if (lastOffset != 0) {
            scrollBy(0, lastOffset / 2);
            this.bottomLine = bottom;
            zoomController.getZoomControls().setPadding(0, 0, 0, bottom);
        }
    }

    public void refreshGraph() {
        new Thread(new RefreshTask(this, requestId)).start();
    }

    /**
     * Bumping `requestId` first gives the old tasks a stale id before the state is cleared; the
     * rest of the reset runs later on the UI thread.
     */
    public void reset() {
        requestId++;
        rowHeaders = null;
        errorInfo = null;
        selectedIndex = 0;
        selectedPosition = 0;
        totalCount = 0;
        post(new ResetTask(this));
    }

    /**
     * Finds the selected column's left and right edges on screen. If the right edge is hidden
     * behind the fixed label area, it scrolls left to line the left edge up with that area. If the
     * column starts past the right edge of the view, it scrolls so its right edge meets the view's
     * right side.
     */
    protected void scrollToSelected(TableData td) {
        int scrollX = getScrollX();
        int columnCount = td.columns.size();
        int x;
        if (selectedIndex >= 0 && selectedIndex < columnCount) {
            float[] widths = computeColumnWidths(columnCount, getWidth(), getHeight(), getScrollY());
            float start = widths[0] + widths[1];
            float end = widths[2] + start;
            float left = end - scrollX;
            for (int i = 0; i < selectedIndex; i++) {
                left += widths[i * 2 + 3] + widths[i * 2 + 4];
            }
            float x1 = widths[selectedIndex * 2 + 3] + left;
            if (x1 < end) {
                x = (int) (left - end);
            } else if (left > getWidth()) {
                x = (int) (x1 - getWidth());
            } else {
                x = 0;
            }
        } else {
            x = 0;
        }
        if (x != 0) {
            scrollBy(x, 0);
        }
    }

    /**
     * Returns the first and last row numbers on screen around the centre row, widened by `margin`
     * on each side and cast to int.
     */
    public long[] getVisibleRange(int margin) {
        double rowCount = (getHeight() - headerHeight) / rowHeight;
        double first = getScrollY() / rowHeight + xOffset - rowCount / 2;
        return new long[]{(int) (Math.round(first) - margin), (int) (Math.round(first + rowCount) + margin)};
    }

    /**
     * Exports rows start to start + count - 1, with a "var" column first, using the same labels
     * and column precisions as the screen. The values are computed here, apart from the view's
     * loaders.
     */
    public String exportCsv(ExpressionList expressionList, long start, long count) throws IOException, JSONException {
        // Evaluates every expression again for the requested rows through a new `Cache`, so the
        // export does not depend on what has already been loaded for the screen.
        BigDecimal step = getStep();
        long end = start + count;
        GraphOptions options = new GraphOptions(null, null, step.toPlainString(), GraphConstants.TextEncoding.UTF);
        Cache cache = new Cache();
        List texts = new ArrayList(expressionList.getExpressions());
        Row[] rows = new Row[texts.size()];
        for (int i = 0; i < rows.length; i++) {
            paging.Function f = cache.createFunction((String) texts.get(i), AppServices.getEvalContext(), null);
            // Each expression gets its own page set over start to end, and each page is prepared
            // with a fresh evaluation context.
            Page2DSet pages = new PointSource((int) count).getPages(start, end);
            for (Page2D page : pages) {
                cache.prepare(page, options, f, AppServices.newEvalContext());
            }
            rows[i] = new Row(i, f.name, pages);
        }
        Double[][] values = buildValueGrid(Arrays.asList(rows), start, end - start);
        int n = rows.length;

        // Values are quoted when the decimal separator is a comma
        final boolean quote = NumberFormatter.decimalSeparator == ',';

        StringBuilder builder = new StringBuilder();
        builder.append("\"var\"");
        for (int i = 0; i < n; i++) {
            builder.append(",\"");
            // Double quotes inside a name are doubled, following the usual CSV escaping, so names
            // with quotes stay in one field.
            builder.append(rows[i].name.replace("\"", "\"\""));
            builder.append("\"");
        }
        builder.append('\n');

        BigDecimal y = new BigDecimal(start).multiply(step);
        int lc = y.scale();

        for (long row = start; row < end; row++) {
            String value = formatValue(y, lc);
            if (quote) {
                builder.append('"');
            }
            builder.append(value);
            if (quote) {
                builder.append('"');
            }
            for (int i = 0; i < n; i++) {
                builder.append(',');
                Double value1 = values[i][(int) (row - start)];
                // Missing or NaN values leave an empty field, but the comma is still written so
                // columns stay aligned.
                if (value1 != null && !value1.isNaN()) {
                    // Columns not laid out yet get the precision computeColumnWidths gives new ones.
                    value = NumberFormatter.format(value1, i < columnPrecisions.length ? columnPrecisions[i] : defaultPrecision);
                    if (quote) {
                        builder.append('"');
                    }
                    builder.append(value);
                    if (quote) {
                        builder.append('"');
                    }
                }
            }
            y = y.add(step);
            builder.append('\n');
        }

        return builder.toString();
    }

    /**
     * Uses the same exponent rule as the on-screen labels.
     */
    public String formatRowLabel(long row) {
        BigDecimal y = new BigDecimal(row).multiply(step);
        return formatValue(y, y.scale());
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public BigDecimal getStep() {
        return step;
    }

    public GraphLoader getGraphLoader() {
        return graphLoader;
    }

    public void setGraphLoader(GraphLoader graphLoader) {
        this.graphLoader = graphLoader;
    }

    protected void updateProgressBar() {
        if (progressBar != null) {
            post(new ProgressTask(this));
        }
    }

    public GraphSelectionListener getGraphSelectionListener() {
        return graphSelectionListener;
    }

    public void setGraphSelectionListener(GraphSelectionListener listener) {
        this.graphSelectionListener = listener;
    }

    /**
     * Drops or restores the edit backgrounds only on the table data loaded now.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (tableData != null) {
            tableData.setGroupBackground(readOnly ? null : editGroupDrawable);
            tableData.setTextBackground(readOnly ? null : editTextDrawable);
        }
    }
}
