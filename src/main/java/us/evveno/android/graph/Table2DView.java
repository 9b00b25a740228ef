/*
 * Renders a scrollable table whose left column holds row arguments and whose other columns hold
 * each graph item's values, read from pages loaded in the background or, in xy mode, from an
 * explicit point list. updateData bumps a generation counter and queues a LegendUpdateTask, which
 * builds a new LegendModel and reuses loaders by key; the result is installed on the UI thread
 * only if its generation is still current. Every draw first runs updateLayout, which derives the
 * first visible row and column from scrollOffset and scrollX. Touch input scrolls, flings, resizes
 * columns and pinch-zooms, and selections are reported as trace strings such as "arg2" or
 * "value0".
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tasks.TaskQueue;
import cb.DisplayUtils;
import cb.ErrorInfo;
import util.PreferenceUtils;
import cb.Preferences;
import core.EmptyExpression;
import core.EvalContext;
import eval.EvalException;
import core.Expression;
import list.ExpressionList;
import list.ListExpression;
import lb.ParsedValue;
import lb.ValueKind;
import value.StringNode;
import value.ValueNode;
import label.LabelExpression;
import sa.WriterOutput;
import sb.DecimalValue;
import sb.DoubleValue;
import sb.IntegerValue;
import sb.NumericOps;
import sb.NumericValue;
import sb.Value;
import formula.ColoredNode;
import formula.ExpressionBuilder;
import formula.IdentityExpression;
import formula.OperatorNode;
import formula.RenderContext;
import formula.RenderOptions;
import formula.RenderedExpression;
import ua.ColorValue;
import ub.ExpressionWriter;
import ub.NumberFormatter;
import us.evveno.android.CommonApplication;
import us.evveno.android.graph.LegendModel.LegendItem;
import us.evveno.android.lib.AppServices;
import vb.ExpressionParser;
import vb.UnitSymbols;
import wb.Cache;
import wb.GraphFunction;
import paging.Function;
import paging.GraphConstants;
import paging.GraphOptions;
import paging.Limit;
import paging.Page2D;
import paging.Page2DSet;
import paging.PointSource;
import paging.PointValue;
import paging.SeriesEntry;

/**
 * Table state is written under the view's own monitor by updateData, onDataChanged, updateGraphs,
 * updateGraphBounds and the update task's completion, while drawing and touch handling read the
 * same fields without taking it.
 */
public class Table2DView extends BaseGraphView {

    /**
     * Row of the selected argument cell in xy mode, or -1. Every path that sets one of selectedArg
     * and selectedValue to a row clears the other to -1, and updateSelectionBounds falls back to
     * argument row 0 when both are -1.
     */
    private int selectedArg = -1;
    /**
     * Row of the selected value cell in the selected point-list column, or -1; it is reported to
     * the listener as "value" plus the row number.
     */
    private int selectedValue = -1;

    /**
     * Header taps select a column, taps on cells select an argument or value row in xy mode, and a
     * double tap restores the default step.
     */
    private final class TableGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Notified of a double-tap event.
         * @param e The motion event that occurred.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // resetZoom does nothing while a point list is selected, so in xy mode a double tap is
            // consumed without any change.
            resetZoom();
            return true;
        }

        /**
         * The user has performed a down {@link MotionEvent} and not performed a move or up yet. This
         * event is commonly used to provide visual feedback to the user to let them know that their
         * action has been recognized i.e. highlight an element.
         * @param e The down motion event
         */
        @Override
        public void onShowPress(MotionEvent e) {
            // graphList is read once into a local, so the whole tap works on one model even if a
            // finished update task installs a new one later; no model means nothing has loaded
            // yet.
            LegendModel model = graphList;
            if (model == null) {
                return;
            }
            int x = (int) e.getX();
            int y = (int) e.getY();
            // Taps right of the argument column land on a data column. Taps on the argument column
            // matter only in xy mode, where they select an argument cell.
            if (x > rowHeaderWidth) {
                // findColumnAt returns the index stored in the item rather than the list position,
                // and getItemAt resolves it; -1 means the tap fell beyond the last column.
                int columnIndex = findColumnAt(model, x);
                if (columnIndex != -1) {
                    LegendItem item = model.getItemAt(columnIndex);
                    // A tap in the header band selects the column. Below the header, a tap selects
                    // a cell only in the column that is already selected.
                    if (y < headerHeight) {
                        if (item.index != selectedColumn) {
                            selectedColumn = item.index;
                            // extraRows takes the item's line number, 0 for a main series and 1
                            // for the companion "T" column, so findRowPosition can later map an
                            // item number back to this exact column.
                            extraRows = item.line;

                            // Model selection and selectedColumn are kept in step here;
                            // updateSelectionBounds then recomputes xyMode and maxIndex for the
                            // new column.
                            model.selectItem(selectedColumn);
                            updateSelectionBounds(item);

                            if (graphViewListener != null) {
                                String trace = null;
                                // xyMode has just been recomputed for the new column. A plain
                                // series reports a null trace, a companion column reports "line1",
                                // and a point list reports its current argument or value cell.
                                if (!xyMode) {
                                    if (item.line > 0) {
                                        trace = "line" + item.line;
                                    }
                                } else {
                                    trace = selectedValue >= 0 ? "value" + selectedValue : "arg" + selectedArg;
                                }
                                graphViewListener.onTraceChanged(item.itemIndex, trace);
                            }

                            selectionActive = true;

                            // The summary column is the "+" column for adding an item; selecting
                            // it opens the copy popup, whose two entries start a function or an
                            // empty point list.
                            if (item.summary) {
                                showCopyPopupAt(x, headerHeight);
                            }
                        }
                        if (selectionActive) {
                            requestRedraw();
                        }
                        // longPressed is cleared again by the ACTION_UP or ACTION_CANCEL branch of
                        // onTouchEvent.
                        longPressed = true;
                    } else if (xyMode && item.index == selectedColumn) {
                        // Row under the finger: pixel distance from the top row's edge divided by
                        // the row height, plus the index of the top row. For example, firstRowY
                        // 40, rowHeight 30, firstRow 5 and y 100 give 60 / 30 + 5 = 7.
                        int clickRow = (int) ((y - firstRowY) / rowHeight + firstRow);
                        // Rows 0 to maxIndex - 1 hold existing pairs. Row maxIndex is the "+" row
                        // for appending and is selectable only while maxIndex is below
                        // maxPointsSize; re-tapping the current row changes nothing.
                        if (clickRow != selectedValue
                                && clickRow >= 0
                                && (clickRow < maxIndex || (clickRow == maxIndex && maxIndex < maxPointsSize))) {
                            // Selecting a value cell drops the argument selection, so only one
                            // cell is highlighted and only one trace string is reported.
                            selectedValue = clickRow;
                            selectedArg = -1;
                            if (graphViewListener != null) {
                                graphViewListener.onTraceChanged(item.itemIndex, "value" + selectedValue);
                            }

                            requestRedraw();
                        }
                    }
                }
            } else if (xyMode) {
                // In xy mode the argument column is itself editable, and the same row arithmetic
                // and range checks as for value cells apply.
                int clickRow = (int) ((y - firstRowY) / rowHeight + firstRow);
                if (clickRow != selectedArg
                        && clickRow >= 0
                        && (clickRow < maxIndex || (clickRow == maxIndex && maxIndex < maxPointsSize))) {
                    // Selecting an argument cell clears selectedValue; the trace is reported for
                    // the column that is currently selected.
                    selectedArg = clickRow;
                    selectedValue = -1;
                    if (graphViewListener != null) {
                        LegendItem item = model.getSelectedItem();
                        graphViewListener.onTraceChanged(item.itemIndex, "arg" + selectedArg);
                    }

                    requestRedraw();
                }
            }
        }

        /**
         * Notified of a tap event.
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onShowPress may already have run for this press; the checks against the current
            // selection make the second pass change nothing. Returning false lets onTouchEvent
            // still run its ACTION_UP branch, which ends drags and recycles the velocity tracker.
            onShowPress(e);
            return false;
        }
    }

    /**
     * Built on the caller's thread under the view's monitor, runs its model building on the task
     * queue, and hands the result back through finishLoad or onCancelled, which install it only if
     * no newer update has started.
     */
    private final class LegendUpdateTask extends AsyncTask<Object, Void, Void> {
        private final List items;
        /**
         * Value of the view's generation when this task was created; a mismatch at completion
         * marks the result as stale.
         */
        private final int generation;
        private final int selectedIndex;
        private final LegendModel model;
        /**
         * Snapshot of graphsByKey taken when the task was created. Loaders found here under the
         * same key, with the same text, are reused instead of rebuilt.
         */
        private final SparseArray oldGraphs;
        /**
         * Loaders the new model uses, keyed like graphsByKey; it replaces graphsByKey when the
         * task's result is installed.
         */
        private final SparseArray newGraphs;
        /**
         * Set when building fails; it becomes the view's errorInfo on install, and the partly
         * built model is still installed.
         */
        private ErrorInfo error;

        /**
         * The graph map is copied here rather than in the background, so the snapshot is taken
         * while updateData holds the view's monitor.
         */
        private LegendUpdateTask(List items, int generation, int selectedIndex) {
            this.items = items;
            this.generation = generation;
            this.selectedIndex = selectedIndex;
            this.model = new LegendModel();
            this.newGraphs = new SparseArray();
            this.oldGraphs = new SparseArray();

            // cache graphs
            SparseArray graphMap = graphsByKey;
            for (int i = 0; i < graphMap.size(); i++) {
                oldGraphs.put(graphMap.keyAt(i), graphMap.valueAt(i));
            }
        }

        @Override
        protected Void doInBackground(Object[] params) {
            // The header height and visible row range depend on the view's size, so building
            // waits, polling every 100 ms, until onSizeChanged has set laidOut or the task is
            // cancelled.
            while (!laidOut && !isCancelled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    // Ignore
                }
            }
            if (isCancelled()) {
                return null;
            }
            try {
                LegendModel model = this.model;
                // One RenderOptions instance is shared by every column label and the summary "+"
                // box, so all headers use the same text size and color.
                model.setAlignTop(true);
                model.setBackground(selectedBackground);

                RenderOptions options = new RenderOptions();
                options.color = new ColorValue(tableStyle.mathTextColor);
                options.textSize = headerTextPaint.getTextSize();
                options.wrapText = false;
                options.spaced = true;

                RenderContext renderContext = new RenderContext(displayMetrics);

                Cache impl = new Cache();
                // Visible rows padded by 8 on each side. For example, firstRow 0, a body of 300 px
                // and rowHeight 30 give 12 rows and the range -8 to 20.
                long[] bounds = getVisibleRange(8);

                // Type "P" marks a point list. Any other type is a function series, and type "T"
                // also gets a companion column for its line1 expression.
                for (int i = 0; i < items.size(); i++) {
                    GraphItem item = (GraphItem) items.get(i);
                    int key = item.getIndex();
                    String text = item.getText();
                    String type = item.getType();

                    if ("P".equals(type)) {
                        LegendItem legendItem = createPointItem(item, options, renderContext, bounds);
                        legendItem.graphItem = item;
                        legendItem.itemIndex = i;
                        model.items.add(legendItem);
                    } else {
                        LegendItem legendItem = createSeriesItem(text, key, options, renderContext, impl, bounds);
                        legendItem.graphItem = item;
                        legendItem.itemIndex = i;
                        model.items.add(legendItem);

                        // If we have a line
                        if ("T".equals(type)) {
                            // The companion column is stored under the negated key, so it gets its
                            // own loader entry separate from its parent series while sharing the
                            // same GraphItem and itemIndex.
                            LegendItem line1Item = createSeriesItem(item.getLine1(), -key, options, renderContext, impl, bounds);
                            line1Item.graphItem = item;
                            line1Item.itemIndex = i;
                            line1Item.line = 1;
                            model.items.add(line1Item);
                        }
                    }
                }
                // Add the column for new items
                if (maxHistorySize == 0 || maxHistorySize > items.size()) {
                    ColoredNode coloredNode = new ColoredNode();
                    ColorValue color = new ColorValue(tableStyle.secondaryColor);
                    coloredNode.color = color;
                    OperatorNode plus = new OperatorNode(coloredNode, "+", OperatorNode.OperatorKind.Infix);
                    RenderedExpression summaryBox = new RenderedExpression(new IdentityExpression());
                    summaryBox.setOperator(plus);
                    summaryBox.setOptions(options);
                    summaryBox.layout(renderContext, null);
                    int n = model.items.size();
                    LegendItem item = n > 0 ? (LegendItem) model.items.get(n - 1) : null;
                    if (item != null && item.graphItem.getText().length() == 0) {
                        item.nameBox = summaryBox;
                        item.summary = true;
                    }
                }
                // The model is laid out after all columns exist, because its header metrics (minY,
                // maxY, padding) feed updateHeaderHeight and the drawing code.
                model.setOptions(options);
                model.layout(renderContext, null);
                // selectedIndex counts items only, while model positions also count companion
                // columns; findRowPosition converts one to the other and adds extraRows.
                int selectedRow = findRowPosition(model, selectedIndex);
                model.selectItem(selectedRow);
            } catch (Exception e) {
                if (!isCancelled()) {
                    CommonApplication.getLogger().logError("Table2DView", "UpdateLegendTask", e);
                    error = new ErrorInfo(items.toString(), e);
                }
            } catch (StackOverflowError | NoSuchMethodError e) {
                CommonApplication.getLogger().logError("Table2DView", "UpdateLegendTask", e);
                error = new ErrorInfo(items.toString(), e);
            }
            return null;
        }

        /**
         * Reuses the old loader for this key only if its function name equals the new text, where
         * two nulls count as equal. Otherwise it compiles the text into a Function and starts a
         * fresh loader with the current step.
         */
        LegendItem createSeriesItem(String text, int key, RenderOptions options, RenderContext renderContext, Cache impl, long[] bounds) {
            LegendItem legendItem = new LegendItem(model);
            Function plot;
            GraphLoader graph = (GraphLoader) oldGraphs.get(key);
            if (graph != null) {
                // Check text, reuse only if same
                String currText = graph.getSettings().name;
                if ((currText == null && text != null) || (currText != null && !currText.equals(text))) {
                    graph = null;
                }
            }
            if (graph == null) {
                plot = impl.createFunction(text, AppServices.getEvalContext(), null);
                GraphOptions graphOptions = new GraphOptions(null, null, stepY.toPlainString(), GraphConstants.TextEncoding.NONE);
                // The PointSource argument is half the padded row span, so a range of -8 to 20
                // yields 14.
                PointSource source = new PointSource((int) (bounds[1] - bounds[0]) / 2);
                GraphEventAdapter adapter = new GraphEventAdapter(legendItem);
                graph = new GraphLoader(source, plot, graphOptions, adapter);
            } else {
                plot = graph.getSettings();
                // A reused loader keeps its adapter. The adapter is repointed at the new legend
                // item and any earlier load error is carried over, so later callbacks update the
                // column that is now shown.
                GraphEventAdapter adapter = (GraphEventAdapter) graph.getListener();
                legendItem.info = adapter.item.info;
                adapter.item = legendItem;
            }
            newGraphs.put(key, graph);
            legendItem.key = key;
            legendItem.graph = graph;
            // Requests pages for the padded visible range; the returned set is what
            // computeSeriesValues reads outside xy mode.
            legendItem.pages = graph.loadRange(bounds[0], bounds[1]);
            legendItem.function = plot;
            RenderedExpression renderedExpression = createRenderer(plot);
            renderedExpression.setOptions(options);
            renderedExpression.layout(renderContext, null);
            legendItem.nameBox = renderedExpression;
            return legendItem;
        }

        /**
         * Builds a point-list column. On first load, args and values come from the item, or from
         * parsing its text when either list is missing. On a reused loader, a pending hint edits
         * the stored list in place and forces a new loader. EvalException from parsing propagates
         * to doInBackground.
         */
        LegendItem createPointItem(GraphItem item, RenderOptions options, RenderContext renderContext, long[] bounds) throws EvalException {
            LegendItem legendItem = new LegendItem(model);
            EvalContext ctx = AppServices.getEvalContext();
            ListExpression parameter;
            Function plot;
            GraphLoader graph;
            int key = item.getIndex();
            graph = (GraphLoader) oldGraphs.get(key);
            if (graph == null) {
                ExpressionParser parser = new ExpressionParser(ctx);
                String text = item.getText();
                List args = item.getArgs();
                List values = item.getValues();
                // With no cached cell strings, the text is parsed as a list and each x and y is
                // turned back into text, empty cells as "", then stored on the item together with
                // type "P".
                if (args == null || values == null) {
                    args = new ArrayList();
                    values = new ArrayList();
                    Expression expression = parser.parse(text);
                    if (expression instanceof ExpressionList) {
                        GraphFunction function = new GraphFunction((ExpressionList) expression, null);
                        // Load failures are logged but do not stop the column; whatever pairs the
                        // function holds are still read below.
                        try {
                            function.load(ctx);
                        } catch (RuntimeException e) {
                            CommonApplication.getLogger().logError("Table2DView", "createGraphListItemP", e);
                        }
                        int n = function.size();
                        for (int i = 0; i < n; i++) {
                            Expression value = function.xValueAt(i);
                            if (value instanceof EmptyExpression) {
                                args.add("");
                            } else {
                                args.add(value.toText(true));
                            }
                            value = function.yValueAt(i);
                            if (value instanceof EmptyExpression) {
                                values.add("");
                            } else {
                                values.add(value.toText(true));
                            }
                        }
                    }
                    item.setArgs(args);
                    item.setValues(values);
                    item.setType("P");
                }
                // The content list interleaves pairs as x0, y0, x1, y1 and so on. A value list
                // shorter than the arguments yields empty cells, because parseItemValue maps null
                // to an EmptyExpression.
                List content = new ArrayList();
                for (int i = 0; i < args.size(); i++) {
                    ValueNode value = parseItemValue(parser, (String) args.get(i));
                    content.add(value);
                    value = parseItemValue(parser, values.size() > i ? (String) values.get(i) : null);
                    content.add(value);
                }
                ListExpression list = new ListExpression(content);

                parameter = list;
                plot = new Function();
                plot.name = item.getText();
                plot.expression = list;
                plot.dependencies = new HashSet<>();
                plot.kind = Function.FunctionKind.P_xy;
                plot.yLabel = new StringNode("y", null);
                plot.xLabel = new StringNode("x", null);
            } else {
                plot = graph.getSettings();
                parameter = (ListExpression) plot.expression;
                // A hint names the one cell that changed: "argN" rewrites position 2N, "valueN"
                // rewrites 2N + 1, and anything else rebuilds the list from all cached strings.
                String hint = item.getHint();
                if (hint != null) {
                    List items = parameter.getItems();
                    ExpressionParser parser = new ExpressionParser(ctx);
                    if (hint.startsWith("arg")) {
                        int i = Integer.parseInt(hint.substring(3));
                        String arg = (String) item.getArgs().get(i);
                        ValueNode value = parseItemValue(parser, arg);
                        // Pads with empty cells so the target position exists. For "arg3" on a
                        // list of 4 items, it grows to 7, sets position 6 and then adds position
                        // 7, keeping the pair count whole.
                        while (items.size() <= 2 * i) {
                            items.add(new EmptyExpression(true));
                        }
                        items.set(2 * i, value);
                        if (items.size() == 2 * i + 1) {
                            items.add(new EmptyExpression(true));
                        }
                    } else if (hint.startsWith("value")) {
                        int i = Integer.parseInt(hint.substring(5));
                        String arg = (String) item.getValues().get(i);
                        ValueNode value = parseItemValue(parser, arg);
                        // For "value1" on a 2-item list, the list is padded to 4 and position 3 is
                        // set; no extra cell is needed because the value closes the pair.
                        while (items.size() <= 2 * i + 1) {
                            items.add(new EmptyExpression(true));
                        }
                        items.set(2 * i + 1, value);
                    } else {
                        List args = item.getArgs();
                        List values = item.getValues();
                        if (args != null && values != null) {
                            items.clear();
                            for (int i = 0; i < args.size(); i++) {
                                ValueNode value = parseItemValue(parser, (String) args.get(i));
                                items.add(value);
                                if (values.size() > i) {
                                    value = parseItemValue(parser, (String) values.get(i));
                                    items.add(value);
                                } else {
                                    items.add(new EmptyExpression(true));
                                }
                            }
                        }
                    }
                    // The hint is consumed, and dropping the reused loader makes the code below
                    // build a new one. releaseOldGraphs later shuts the old one down because the
                    // key now maps to a different loader.
                    item.setHint(null);
                    graph = null;
                }
            }
            if (graph == null) {
                GraphFunction function = new GraphFunction(parameter, plot.xLabel);
                try {
                    function.load(ctx);
                } catch (RuntimeException e) {
                    CommonApplication.getLogger().logError("Table2DView", "createGraphListItemP", e);
                }
                // The series is exactly one SeriesEntry wrapping a GraphFunction.
                // updateSelectionBounds, computeRowValues and computeSeriesValues only treat a
                // column as a point list when it has this shape.
                plot.series = Collections.singletonList(new SeriesEntry(function, null));
                GraphOptions graphOptions = new GraphOptions(null, null, stepY.toPlainString(), GraphConstants.TextEncoding.NONE);
                PointSource source = new PointSource((int) (bounds[1] - bounds[0]) / 2);
                GraphEventAdapter adapter = new GraphEventAdapter(legendItem);
                graph = new GraphLoader(source, plot, graphOptions, adapter);
            }
            newGraphs.put(key, graph);
            legendItem.key = key;
            legendItem.graph = graph;
            legendItem.pages = graph.loadRange(bounds[0], bounds[1]);
            legendItem.function = plot;

            // Only the text stored back on the item is shortened; the header renderer below uses
            // plot.expression, which still holds the full list.
            if (parameter.size() > 4) {
                // Limit text to 4 items plus ellipsis
                List items = new ArrayList(parameter.getItems().subList(0, 4));
                items.add(new StringNode("\u2026", null));
                parameter = new ListExpression(items);
            }
            item.setText(parameter.toText(true));
            RenderedExpression renderedExpression = createRenderer(plot);
            renderedExpression.setOptions(options);
            renderedExpression.layout(renderContext, null);
            legendItem.nameBox = renderedExpression;
            return legendItem;
        }

        /**
         * Blank or missing text becomes an empty cell. Other text is parsed and evaluated, and an
         * EvalException goes to the caller.
         */
        ValueNode parseItemValue(ExpressionParser parser, String text) throws EvalException {
            if (text == null || text.length() == 0) {
                return new EmptyExpression(true);
            } else {
                return parser.evaluate(parser.parse(text));
            }
        }

        /**
         * If the task is cancelled while still current, the partly built model is installed with a
         * "Timeout" error, so the table is not left blank. A stale task only shuts down the
         * loaders it created.
         */
        @Override
        protected void onCancelled() {
            synchronized (Table2DView.this) {
                if (generation == Table2DView.this.generation) {
                    errorInfo = new ErrorInfo("Timeout");
                    graphList = model;
                    graphsByKey = newGraphs;
                    // selectedColumn follows the model's selection, which doInBackground set from
                    // findRowPosition.
                    selectedColumn = model.getSelectedIndex();
                    releaseOldGraphs();
                    applyLoadedGraphs();
                } else {
                    releaseNewGraphs();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoad(aVoid);
        }

        /**
         * Only loaders the old map does not hold under their key were created by this task. Reused
         * ones still belong to the view.
         */
        private void releaseNewGraphs() {
            // release new graphs here if outdated task
            for (int i = 0; i < newGraphs.size(); i++) {
                int key = newGraphs.keyAt(i);
                GraphLoader graph = (GraphLoader) newGraphs.valueAt(i);
                if (oldGraphs.get(key) != graph) {
                    graph.shutdown();
                }
            }
        }

        /**
         * Old loaders carried into the new map under the same key stay alive; replaced ones are
         * shut down.
         */
        private void releaseOldGraphs() {
            // release old graphs here if current task
            for (int i = 0; i < oldGraphs.size(); i++) {
                int key = oldGraphs.keyAt(i);
                GraphLoader graph = (GraphLoader) oldGraphs.valueAt(i);
                if (newGraphs.get(key) != graph) {
                    graph.shutdown();
                }
            }
        }

        /**
         * Runs on the UI thread from onPostExecute, or directly from updateData when submission
         * fails.
         */
        protected void finishLoad(Void aVoid) {
            // A cancelled task takes the onCancelled path, which installs partial results with a
            // timeout error.
            if (!isCancelled()) {
                synchronized (Table2DView.this) {
                    // Only the task matching the view's latest generation installs its model.
                    // Results from tasks superseded by updateData or onDataChanged are discarded
                    // and their new loaders released.
                    if (generation == Table2DView.this.generation) {
                        // Discard old graphs not needed
                        errorInfo = error;
                        graphList = model;
                        graphsByKey = newGraphs;
                        selectedColumn = model.getSelectedIndex();
                        releaseOldGraphs();

                        applyLoadedGraphs();
                    } else {
                        releaseNewGraphs();
                    }
                }
                return;
            }
            onCancelled();
        }

        /**
         * After a model is installed, this recomputes column widths, scrolls the selected column
         * into view and recomputes xyMode. When the selection has just become a point list, the
         * current argument or value cell is announced to the listener.
         */
        private void applyLoadedGraphs() {
            View errorText = errorView;
            if (errorText != null) {
                errorText.setVisibility(errorInfo == null ? View.GONE : View.VISIBLE);
            }
            if (graphList != null) {
                selectionActive = true;
                computeColumnWidths(graphList);
                scrollToSelectedColumn();
                boolean oldXyMode = xyMode;
                LegendItem selectedItem = graphList.getSelectedItem();
                updateSelectionBounds(selectedItem);
                if (!oldXyMode && xyMode) {
                    if (graphViewListener != null) {
                        String trace = selectedValue >= 0 ? "value" + selectedValue : "arg" + selectedArg;
                        graphViewListener.onTraceChanged(selectedItem.itemIndex, trace);
                    }
                }
            }
            requestRedraw();
        }
    }

    /**
     * With TOP | CENTER_HORIZONTAL gravity the x offset is measured from the horizontal center.
     * For example, a 1000 px wide view at window x 0 tapped at x 700 gives an offset of -500 + 700
     * = 200.
     */
    private void showCopyPopupAt(float x, float y) {
        int[] xy = new int[2];
        getLocationInWindow(xy);
        copyPopup.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -getWidth() / 2 + (int) x + xy[0], (int) y + xy[1]);
    }

    /**
     * With END gravity the x offset is the distance from the right edge. For example, width 1000,
     * x 800 and window x 0 give 1000 - 800 - 0 = 200.
     */
    private void showDeletePopupAt(float x, float y) {
        int[] xy = new int[2];
        getLocationInWindow(xy);
        deletePopup.showAtLocation(this, Gravity.END | Gravity.TOP, getWidth() - (int) x - xy[0], (int) y + xy[1]);
    }

    /**
     * Per-column loader callbacks. The item field is repointed when a loader is reused for a new
     * model, so failures are recorded on the column currently shown.
     */
    private final class GraphEventAdapter implements GraphLoadListener {
        LegendItem item;

        GraphEventAdapter(LegendItem item) {
            this.item = item;
        }

        @Override
        public void onLoadStarted() {
            // The update runs only when a progress bar has been attached.
            scheduleUpdateView();
        }

        @Override
        public void onLoadFinished() {
            // View.post runs the progress and error view updates on the view's UI thread.
            post(new DeferredRedraw());
        }

        @Override
        public void onPointsLoaded(Page2D page) {

        }

        @Override
        public void onSpecialsLoaded(Page2D page) {

        }

        @Override
        public void onLoadFailed(ErrorInfo info) {
            // The error is kept on the column, and the redraw is deferred through invalidateLater.
            item.info = info;
            invalidateLater();
        }

        @Override
        public void onGraphReplaced(Page2D oldPage, Page2D newPage) {

        }
    }

    /**
     * Hides the progress bar, shows or hides the error view from errorInfo, then redraws.
     */
    private final class DeferredRedraw implements Runnable {
        @Override
        public void run() {
            ProgressBar pb = progressBar;
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            View errorText = errorView;
            if (errorText != null) {
                errorText.setVisibility(errorInfo != null ? View.VISIBLE : View.GONE);
            }
            requestRedraw();
        }
    }

    private final Paint axisPaint;
    private boolean horizontalDrag;
    private boolean verticalDrag;
    private final OverScroller scroller;
    private final TaskQueue taskQueue;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Incremented by updateData and onDataChanged; update tasks compare their own copy with it to
     * decide whether to install or discard their results.
     */
    private int generation;
    /**
     * Compared with LegendItem.index when drawing headers and handling taps; it is set from the
     * model's selection after each install.
     */
    private int selectedColumn;
    private VelocityTracker velocityTracker;
    /**
     * Index of the topmost drawn row, counted in steps of stepY. It can be negative outside xy
     * mode, where updateLayout shows rows above zero.
     */
    private long firstRow;
    /**
     * Y of the top edge of the first drawn row. It is at or above headerHeight, so a partial first
     * row is hidden by the header clip.
     */
    private int firstRowY;
    /**
     * scrollOffset at the start of a fling; computeScroll subtracts the scroller's travelled
     * distance from it.
     */
    private BigInteger flingStartOffset;
    private boolean headerDrag;

    /**
     * Extra pixels added above and below each row during a pinch; it may be negative while
     * shrinking and is reset to 0 when the pinch ends.
     */
    private int zoomPadding;
    /**
     * 0 for a main series, or the line number of a companion column; findRowPosition adds it to
     * turn an item number into a model position.
     */
    private int extraRows;
    /**
     * Vertical distance between the two pointers that the current zoom padding is measured
     * against; it is scaled by 1.3 or 0.85 whenever a pinch changes stepY.
     */
    private float pinchSpan;
    /**
     * Width of the argument column in characters. updateLayout only ever raises it to fit the
     * labels, and ending a drag on the column border sets it directly.
     */
    private int maxDigits;
    private TableStyle tableStyle;

    private final Paint gridPaint;
    private boolean longPressed;
    private PopupWindow deletePopup;
    private PopupWindow copyPopup;
    private int lastTouchX;
    private int lastTouchY;
    private boolean laidOut;
    private final Drawable selectedBackground;
    private final Rect backgroundPadding;
    private final Drawable cellBackground;

    // Set to true if we are processing a pinch gesture
    private boolean pinching;
    /**
     * Horizontal scroll in pixels, kept between 0 and contentWidth minus the view width.
     */
    private int scrollX;
    /**
     * Width of each data column in characters, 6 to 18 when set by drags or preferences. Entries
     * added for new columns default to 12, and the array grows but never shrinks.
     */
    private int[] digitCounts;
    /**
     * Argument column plus all data column widths, in pixels; used to bound scrollX.
     */
    private int contentWidth;
    private int[] columnWidths;
    private int rowHeaderWidth;
    private LegendModel graphList;
    /**
     * Loaders of the installed model, keyed by item key, with negative keys for companion columns;
     * every entry is shut down by clearGraphs.
     */
    private SparseArray<GraphLoader> graphsByKey = new SparseArray<>();

    private int headerHeight;
    private int rowHeight;
    /**
     * Column being resized during a border drag, or -1 for the argument column.
     */
    private int dragColumn;
    private float dragLineX;
    private boolean selectionActive;
    /**
     * Average width of a "0" glyph; column widths, hit margins around borders and drag distances
     * are all measured in it.
     */
    private final float charWidth;
    private final float fontSpacing;
    /**
     * Horizontal gap between a column's right border and the right edge of its values.
     */
    private int textInset;
    private final int cellPadding;

    /**
     * True while the selected column is a point list. Rows then list its pairs instead of
     * multiples of stepY, and pinch zoom and double-tap reset are disabled.
     */
    private boolean xyMode;
    /**
     * Vertical scroll in pixels. Dividing by rowHeight gives the top row index and the pixel
     * offset within that row; in xy mode it is held at 0 or above.
     */
    private BigInteger scrollOffset;
    /**
     * Number of pairs in the selected point list; row maxIndex is the "+" row for appending.
     */
    private int maxIndex;
    /**
     * Argument increment between rows; row n shows n × stepY. Zooming keeps it on a 1, 2, 5
     * sequence of decimal steps.
     */
    private BigDecimal stepY;
    private final Drawable overflowIcon;
    private final int overflowHeight;
    private final int overflowWidth;
    /**
     * Precision 0 means unlimited, and UNNECESSARY throws if a quotient would need rounding. The
     * divisions in zoomIn are exact for steps ending in 1, 2 or 5, for example 0.1 / 2 = 0.05 and
     * 0.5 / 2.5 = 0.2.
     */
    private static final MathContext unnecessaryRoundingContext = new MathContext(0, RoundingMode.UNNECESSARY);
    private final DisplayMetrics displayMetrics;
    private float dragDownX;
    private int firstColumn;
    private int columnsStartX;
    /**
     * Width in characters previewed while dragging a border; it is applied to maxDigits or
     * digitCounts when the finger lifts.
     */
    private int dragWidth;
    private final TextPaint textPaint;
    private final TextPaint headerTextPaint;

    public Table2DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Table2DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = getResources();
        // DisplayMetrics.setTo copies the resource metrics, so the configuration changes applied
        // next affect only this view's copy.
        displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(resources.getDisplayMetrics());
        DisplayUtils.applyConfiguration(displayMetrics, resources.getConfiguration());

        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics);
        textPaint = new TextPaint();
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setAntiAlias(true);

        gridPaint = new Paint(textPaint);
        axisPaint = new Paint(textPaint);

        headerTextPaint = new TextPaint();
        headerTextPaint.setStrokeWidth(displayMetrics.density);
        headerTextPaint.setAntiAlias(true);
        headerTextPaint.setTextAlign(Paint.Align.CENTER);

        overflowIcon = AppCompatResources.getDrawable(context, us.evveno.android.calc.edu.R.drawable.abc_ic_menu_overflow_material);

        // The header background and the cell background are separate drawable instances, each
        // given its own state and bounds while drawing.
        selectedBackground = ResourcesCompat.getDrawable(resources, us.evveno.android.calc.edu.R.drawable.abc_edit_text_material, context.getTheme());

        cellBackground = ResourcesCompat.getDrawable(resources, us.evveno.android.calc.edu.R.drawable.abc_edit_text_material, context.getTheme());

        // The style from the layout attributes is applied now; applyPreferences can later replace
        // it with a themed or custom style.
        TableStyle tableStyle = TableStyle.fromAttributeSet(context, attrs);
        applyStyle(tableStyle);

        stepY = new BigDecimal("0.1");
        scrollOffset = BigInteger.ZERO;

        scrollX = 0;

        Rect rect = new Rect();
        // Measures "000" and divides by three to get a per-character width for digit columns.
        textPaint.getTextBounds("000", 0, 3, rect);
        charWidth = (rect.right - rect.left) / 3f;

        textInset = Math.round(charWidth + textPaint.getStrokeWidth());

        digitCounts = new int[0];

        fontSpacing = textPaint.getFontSpacing();

        // cellPadding has to be set before updateRowHeight, which combines font spacing, this
        // padding and the zoom padding.
        cellPadding = Math.round(fontSpacing * 0.25f);
        updateRowHeight();

        backgroundPadding = new Rect();
        cellBackground.getPadding(backgroundPadding);

        overflowHeight = overflowIcon.getIntrinsicHeight();
        overflowWidth = overflowIcon.getIntrinsicWidth();

        taskQueue = new TaskQueue(20000, true);

        // The gesture detector sees every touch event first in onTouchEvent, so taps and double
        // taps are handled before dragging.
        gestureDetector = new GestureDetector(getContext(), new TableGestureListener());

        scroller = new OverScroller(context);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        createDeletePopup();
        createCopyPopup();

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        startRenderThread();
    }

    /**
     * Formats a cell to fit maxDigits characters. Integers print in full unless longer, then fall
     * back to double formatting, or "###" when the double overflows; for example a 20-digit
     * integer with maxDigits 12 becomes a 12-character float text. Decimals use formatDecimal with
     * fixedDigits first. Parsed values that are too long are printed as numbers, or converted with
     * one character reserved for the unit suffix. Doubles always go through NumberFormatter.
     */
    private String formatValue(NumericValue value, int fixedDigits, int maxDigits) {
        String text;
        if (value instanceof IntegerValue) {
            BigInteger n = ((IntegerValue) value).getValue();
            text = n.toString();
            if (text.length() > maxDigits) {
                double x = n.doubleValue();
                if (Double.isInfinite(x)) {
                    text = "###";
                } else {
                    text = NumberFormatter.format(x, maxDigits);
                }
            }
            return text;
        } else if (value instanceof DecimalValue) {
            BigDecimal x = ((DecimalValue) value).getValue();
            text = formatDecimal(x, fixedDigits);
            if (text.length() > maxDigits) {
                double v = x.doubleValue();
                if (Double.isInfinite(v)) {
                    text = "###";
                } else {
                    text = NumberFormatter.format(v, maxDigits);
                }
            }
        } else if (value instanceof ParsedValue) {
            ParsedValue parsedValue = (ParsedValue) value;
            text = parsedValue.toText(true);
            if (text.length() > maxDigits) {
                ValueKind kind = parsedValue.getKind();
                if (kind == ValueKind.NUMERIC) {
                    double dValue = NumericOps.toDouble(parsedValue);
                    text = NumberFormatter.format(dValue, maxDigits);
                } else {
                    Value measure = ValueKind.CONVERTIBLE.convert(parsedValue);
                    double dValue = NumericOps.toDouble(measure);
                    String mText = NumberFormatter.format(dValue, maxDigits - 1);
                    text = mText + UnitSymbols.SUFFIX.text();
                }
            }
        } else if (value instanceof DoubleValue) {
            double v = ((DoubleValue) value).getValue();
            text = NumberFormatter.format(v, maxDigits);
        } else {
            text = value.toText(true);
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Uses the exact size if one is given; otherwise the suggested minimum plus padding, capped by
     * an AT_MOST limit.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Same rules as measureHeight, applied to the width with left and right padding.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumWidth()
                    + getPaddingLeft()
                    + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Scrolls just far enough to show the selected column. For example, rowHeaderWidth 100,
     * scrollX 0, column widths of 140 and selected column 2 in a 400 px view give xStart 380 and
     * xEnd 520, so scrollX becomes 120. The edge is computed from column 0, not from firstColumn.
     */
    private void scrollToSelectedColumn() {
        int newX = scrollX;
        int[] widths = columnWidths;
        int selectedColumn = this.selectedColumn;
        if (selectedColumn >= 0 && selectedColumn < widths.length) {
            float xStart = (float) rowHeaderWidth - scrollX;
            int i = 0;
            while (i < selectedColumn) {
                xStart += widths[i];
                i++;
            }
            float xEnd = xStart + widths[selectedColumn];
            if (xStart < rowHeaderWidth) {
                newX = (int) xStart + scrollX - rowHeaderWidth;
            } else if (xEnd > getWidth()) {
                newX = scrollX + (int) xEnd - getWidth();
            }
        }
        if (newX != scrollX) {
            scrollX = newX;
        }
    }

    /**
     * Picks the table style from preferences when themes are allowed. "custom" edits the current
     * style in place, so colors that are missing or fail Color.parseColor keep their previous
     * value. An unknown key keeps the current style and applies it again.
     */
    private void applyTableStyle(SharedPreferences sharedPreferences) {
        if (!PreferenceUtils.isThemeAllowed()) {
            return;
        }

        String tableStyleKey = sharedPreferences.getString("themeTableStyle", null);
        if (tableStyleKey == null) {
            tableStyleKey = "default";
        }
        switch (tableStyleKey) {
            case "default":
                tableStyle = TableStyle.fromStyleResource(getContext(), us.evveno.android.calc.edu.R.style.TableStyle);
                break;
            case "light":
                tableStyle = TableStyle.fromStyleResource(getContext(), us.evveno.android.calc.edu.R.style.TableStyle_Light);
                break;
            case "dark":
                tableStyle = TableStyle.fromStyleResource(getContext(), us.evveno.android.calc.edu.R.style.TableStyle_Dark);
                break;
            case "custom":
                String color = sharedPreferences.getString("themeTableTextColor", null);
                if (color != null) {
                    try {
                        tableStyle.mathTextColor = Color.parseColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                color = sharedPreferences.getString("themeTableBackgroundColor", null);
                if (color != null) {
                    try {
                        tableStyle.backgroundColor = Color.parseColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                color = sharedPreferences.getString("themeTableGridColor", null);
                if (color != null) {
                    try {
                        tableStyle.gridColor = Color.parseColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                color = sharedPreferences.getString("themeTableRuleColor", null);
                if (color != null) {
                    try {
                        tableStyle.ruleColor = Color.parseColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                break;
        }
        applyStyle(tableStyle);
    }

    /**
     * Largest downward move, in pixels, that one drag step may apply. In xy mode it equals
     * scrollOffset, so the offset cannot go below 0; outside xy mode there is no limit.
     */
    private int getMaxDownScrollY() {
        int maxDownScrollY = Integer.MAX_VALUE;
        if (xyMode) {
            maxDownScrollY = scrollOffset.intValue();
        }
        return maxDownScrollY;
    }

    /**
     * Negative of how far the table may still scroll up in xy mode, leaving room for two rows
     * after the last pair. For example, client height 600, header 60, maxIndex 30 and rowHeight 30
     * give -420 at offset 0 and 0 at offset 420.
     */
    private int getMaxUpScrollY() {
        int maxUpScrollY = -Integer.MAX_VALUE;
        if (xyMode) {
            maxUpScrollY = getClientHeight() - headerHeight - (maxIndex + 2) * rowHeight + scrollOffset.intValue();
        }
        return maxUpScrollY;
    }

    /**
     * Pushes the style's colors and sizes into the paints and tints. Checked drawables use the
     * secondary color and unchecked ones the text color.
     */
    private void applyStyle(TableStyle tableStyle) {
        this.tableStyle = tableStyle;
        textPaint.setColor(tableStyle.mathTextColor);
        textPaint.setTextSize(tableStyle.textSize);
        gridPaint.setColor(tableStyle.gridColor);
        axisPaint.setColor(tableStyle.ruleColor);
        headerTextPaint.setColor(tableStyle.mathTextColor);
        headerTextPaint.setTextSize(tableStyle.legendTextSize);
        DrawableCompat.setTint(overflowIcon, tableStyle.mathTextColor);
        int[][] states = {
                LabelExpression.CHECKED_STATE,
                LabelExpression.UNCHECKED_STATE
        };
        int[] colors = {
                tableStyle.secondaryColor,
                tableStyle.mathTextColor
        };
        ColorStateList colorList = new ColorStateList(states, colors);
        DrawableCompat.setTintList(selectedBackground, colorList);
        DrawableCompat.setTintList(cellBackground, colorList);
    }

    /**
     * Adds the pinch padding to the character-based inset; it is called with 0 when a pinch ends.
     */
    private void updateTextInset(int zoomPadding) {
        int textInset = zoomPadding + Math.round(charWidth + textPaint.getStrokeWidth());
        if (textInset != this.textInset) {
            this.textInset = textInset;
        }
    }

    /**
     * Rescales scrollOffset so the same row stays on top with the same pixel offset inside it. For
     * example, offset 95 with row height 30 gives 3 rows and 5 px; a new padding of 3 makes rows
     * 36 px, so the offset becomes 5 + 3 × 36 = 113. rowHeight must still hold the old padding
     * when it is divided.
     */
    private void setZoomLevel(int zoomPadding) {
        if (zoomPadding != this.zoomPadding) {
            BigInteger[] qr = scrollOffset.divideAndRemainder(BigInteger.valueOf(rowHeight));
            int oldRowHeight = rowHeight - this.zoomPadding * 2;
            int newRowHeight = oldRowHeight + zoomPadding * 2;
            scrollOffset = qr[1].add(qr[0].multiply(BigInteger.valueOf(newRowHeight)));
            this.zoomPadding = zoomPadding;
            updateRowHeight();
        }
    }

    private void updateSelectionBounds(LegendItem item) {
        // xyMode is cleared first, so every early return leaves the table in step mode.
        xyMode = false;
        if (item == null) {
            return;
        }
        Function function = item.function;
        if (function == null || function.kind != Function.FunctionKind.P_xy) {
            return;
        }
        List series = function.series;
        if (series == null || series.size() <= 0) {
            return;
        }
        SeriesEntry entry = (SeriesEntry) series.get(0);
        if (!(entry.getFunction() instanceof GraphFunction)) {
            return;
        }
        // From here on the column counts as a point list. Out-of-range argument or value rows are
        // pulled back to maxIndex and reported, and argument row 0 is selected when nothing is.
        GraphFunction pairs = (GraphFunction) entry.getFunction();
        xyMode = true;
        maxIndex = pairs.size();
        if (selectedArg > maxIndex) {
            selectedArg = maxIndex;
            if (graphViewListener != null) {
                graphViewListener.onTraceChanged(item.itemIndex, "arg" + selectedArg);
            }
        }
        if (selectedValue > maxIndex) {
            selectedValue = maxIndex;
            if (graphViewListener != null) {
                graphViewListener.onTraceChanged(item.itemIndex, "value" + selectedValue);
            }
        }
        if (selectedArg == -1 && selectedValue == -1) {
            selectedArg = 0;
        }
        // A negative offset from step mode is reset to the top row, since xy mode never scrolls
        // above row 0.
        if (scrollOffset.signum() < 0) {
            scrollOffset = BigInteger.ZERO;
            return;
        }
        // Keep the last rows in view when the point list got shorter
        BigInteger maxUp = BigInteger.valueOf(getMaxUpScrollY());
        if (maxUp.signum() > 0) {
            scrollOffset = scrollOffset.subtract(maxUp);
            if (scrollOffset.signum() < 0) {
                scrollOffset = BigInteger.ZERO;
            }
        }
    }

    public static void noopHook2() {
    }

    /**
     * Computes the argument shown in each visible row. In step mode row n is n × stepY, built by
     * repeated exact decimal addition; for example firstRow -3 and step 0.1 give -0.3, -0.2 and so
     * on. In xy mode each row evaluates the selected list's x cell, converted to a decimal where
     * possible. A non-numeric, non-empty cell becomes MISSING, while empty cells and rows outside
     * the list stay null.
     */
    private NumericValue[] computeRowValues(long firstRow, int rowCount) {
        NumericValue[] rows = new NumericValue[rowCount];
        if (xyMode) {
            // Check for a valid XY series to display
            LegendItem item = graphList.getSelectedItem();
            Function series = item.function;
            if (series != null &&
                    series.kind == Function.FunctionKind.P_xy &&
                    series.series != null &&
                    series.series.size() > 0) {
                SeriesEntry pairEntry = (SeriesEntry) series.series.get(0);
                if (pairEntry.getFunction() instanceof GraphFunction) {
                    // The x cells are evaluated with the loader's own context rather than the
                    // global one.
                    EvalContext ctx = item.graph.getPlotter();
                    Cache impl = new Cache();
                    GraphFunction pairs = (GraphFunction) pairEntry.getFunction();
                    NumericValue value;
                    int n = pairs.size();
                    for (int i = 0; i < rowCount; i++) {
                        long row = i + firstRow;
                        if (row < 0 || row >= n) {
                            continue;
                        }
                        ValueNode expression = pairs.xValueAt((int) row);
                        Value xValue = impl.evaluate(expression, ctx);
                        if (xValue instanceof NumericValue) {
                            xValue = NumericOps.convert(xValue, GraphConstants.NumberStyle.DECIMAL);
                            if (xValue instanceof IntegerValue) {
                                value = new DecimalValue(new BigDecimal(((IntegerValue) xValue).getValue()));
                                rows[i] = value;
                            } else if (xValue instanceof DecimalValue) {
                                rows[i] = (DecimalValue) xValue;
                            } else {
                                rows[i] = (NumericValue) xValue;
                            }
                        } else if (!(expression instanceof EmptyExpression)) {
                            rows[i] = DoubleValue.MISSING;
                        }
                    }
                }
            }
        } else {
            DecimalValue step = new DecimalValue(stepY);
            NumericValue yVal = new DecimalValue(new BigDecimal(firstRow).multiply(stepY));
            rows[0] = yVal;
            for (int i = 1; i < rowCount; i++) {
                yVal = yVal.add(step);
                rows[i] = yVal;
            }
        }
        return rows;
    }

    /**
     * Computes one column's visible values. For the selected point list, each y cell is evaluated
     * with the list's x label bound to that row's argument. Other columns in xy mode evaluate
     * their function at the same arguments, skipping rows with none. In step mode, loaded page
     * points are placed in row round(x / step), and a later point for the same row replaces an
     * earlier one.
     */
    private NumericValue[] computeSeriesValues(LegendItem columnSpec, Page2DSet pages, long firstRow, int rowCount, NumericValue[] rowValues) {
        NumericValue[] values = new NumericValue[rowCount];
        if (xyMode) {
            Function pairSeries = columnSpec.function;
            if (pairSeries == null || pairSeries.series == null || pairSeries.series.size() <= 0) {
                return values;
            }
            SeriesEntry seriesEntry = (SeriesEntry) pairSeries.series.get(0);
            EvalContext ctx = columnSpec.graph.getPlotter();
            Cache impl = new Cache();

            if (columnSpec == graphList.getSelectedItem()) {
                if (pairSeries.kind != Function.FunctionKind.P_xy) {
                    return values;
                }
                if (seriesEntry.getFunction() instanceof GraphFunction) {
                    GraphFunction pairs = (GraphFunction) seriesEntry.getFunction();
                    int n = pairs.size();
                    for (int i = 0; i < rowCount; i++) {
                        long row = firstRow + i;
                        if (row < 0 || row >= n) {
                            continue;
                        }
                        ValueNode expression = pairs.yValueAt((int) row);
                        // uses xLabel from pairSeries
                        Value yValue = impl.evaluateAt(expression, ctx, pairSeries.xLabel, rowValues[i]);
                        yValue = NumericOps.simplify(yValue, Cache.PLAIN);
                        if (yValue instanceof NumericValue) {
                            values[i] = (NumericValue) yValue;
                        } else if (!(expression instanceof EmptyExpression)) {
                            values[i] = DoubleValue.MISSING;
                        }
                    }
                }
            } else {
                for (int i = 0; i < rowCount; i++) {
                    if (rowValues[i] == null) {
                        continue;
                    }
                    Value yValue = impl.evaluateAt(seriesEntry.getFunction(), ctx, pairSeries.xLabel, rowValues[i]);
                    yValue = NumericOps.simplify(yValue, Cache.PLAIN);
                    if (yValue instanceof NumericValue) {
                        values[i] = (NumericValue) yValue;
                    }
                }
            }
        } else {
            double step = stepY.doubleValue();
            Page2DSet graph = pages;
            if (graph == null) {
                return values;
            }
            Iterator<Page2D> iterator = graph.iterator();
            NumericValue value;
            // Point lists only fill rows whose argument matches the point's x within 1e-10. For
            // example, with step 0.1, x = 0.33 rounds to row 3 but is 0.03 away, so it shows only
            // for a function series.
            boolean checkDisplay = columnSpec.function.kind == Function.FunctionKind.P_xy;
            while (iterator.hasNext()) {
                Page2D fragment = iterator.next();
                List<Limit> graphFragments = fragment.getPaths();
                if (!fragment.loaded || graphFragments == null || graphFragments.size() == 0) {
                    continue;
                }
                long start = fragment.getStart();
                // Pages that end before the first visible row or start after the window are
                // skipped.
                if (fragment.getEnd() < firstRow) {
                    continue;
                }
                long end = firstRow + rowCount;
                if (start > end) {
                    continue;
                }
                // Only used for connected lines
                Limit points = graphFragments.get(0);
                for (PointValue point : points) {
                    double px = point.x;
                    double py = point.y;
                    long index = Math.round(px / step);
                    if (index >= firstRow && index < end) {
                        if (!checkDisplay || !(Math.abs(index * step - px) > 1.e-10)) {
                            if (!Double.isNaN(py)) {
                                value = new DoubleValue(py);
                                values[(int) (index - firstRow)] = value;
                            }
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * With a model, the header is as tall as its laid-out labels plus half a stroke and the
     * model's padding. Without one, it fits a single line of header text.
     */
    private void updateHeaderHeight(LegendModel model) {
        if (model != null) {
            // Use the model dimensions to calculate the header height
            float strokeWidth = textPaint.getStrokeWidth();
            float innerHeight = model.maxY - model.minY + strokeWidth / 2;
            headerHeight = Math.round(innerHeight + model.getPaddingY());
        } else {
            // Use the header text metrics
            headerHeight = Math.round(headerTextPaint.descent() * 2 - headerTextPaint.ascent());
        }
    }

    /**
     * Derives the top row and its pixel position from scrollOffset, widens the argument column to
     * fit, recomputes column widths, clamps scrollX and finds the first column not hidden under
     * the argument column. pageSize is the number of rows that fit, plus two for partial rows.
     */
    private void updateLayout(int width, int height, LegendModel model) {
        updateHeaderHeight(model);

        int innerHeight = height - headerHeight;
        int pageSize = innerHeight / rowHeight + 2;

        BigInteger[] qr = scrollOffset.divideAndRemainder(BigInteger.valueOf(rowHeight));
        if (!xyMode) {
            firstRow = qr[0].longValue();
            // Outside xy mode, the top row starts a quarter of the way down the body, two rows up,
            // and then moves back until it reaches the header. For example, header 60, height 660,
            // rowHeight 30 and offset 0 give 150, then rows -1, -2 and -3 bring it to 60, so row
            // -3 is on top.
            firstRowY = headerHeight + (height - headerHeight) / 4 - 2 * rowHeight - qr[1].intValue();
            while (firstRowY > headerHeight) {
                --firstRow;
                firstRowY -= rowHeight;
            }
            // The label width is estimated from the larger of the first and last row values, plus
            // one character for a sign; row 19 at step 0.1 gives "1.9" and 4 characters. Labels
            // with more than 6 decimals are measured in E notation, and maxDigits only grows here.
            long maxRowLabel = Math.max(Math.abs(firstRow + pageSize), Math.abs(firstRow));
            BigDecimal maxValue = new BigDecimal(maxRowLabel).multiply(stepY);
            int scale = maxValue.scale();
            String textValue;
            if (scale > 6) {
                textValue = maxValue.movePointRight(scale).toPlainString() + "E-" + scale;
            } else {
                textValue = maxValue.toPlainString();
            }
            int maxDigits = textValue.length() + 1;
            if (maxDigits < 4) {
                maxDigits = 4;
            }
            if (maxDigits > this.maxDigits) {
                this.maxDigits = maxDigits;
            }
        } else {
            // In xy mode row 0 sits at the header when the offset is 0, and the argument column is
            // at least 5 characters wide.
            firstRow = qr[0].longValue();
            firstRowY = headerHeight - qr[1].intValue();
            if (maxDigits < 5) {
                maxDigits = 5;
            }
        }
        LegendModel model1 = model;
        computeColumnWidths(model1);

        int maxScrollX = Math.max(contentWidth - width, 0);
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        int columnCount = model == null ? 1 : Math.max(1, model.items.size());
        firstColumn = 0;
        columnsStartX = rowHeaderWidth - scrollX;
        // Skips columns whose right edge is at or left of the argument column, but always leaves
        // the last column as the first candidate, so firstColumn stays a valid index.
        while (columnsStartX + columnWidths[firstColumn] <= rowHeaderWidth && firstColumn < columnCount - 1) {
            columnsStartX += columnWidths[firstColumn];
            firstColumn++;
        }
    }

    /**
     * Row height is one line of text plus cellPadding and zoomPadding on each side.
     */
    private void updateRowHeight() {
        rowHeight = Math.round(fontSpacing) + cellPadding * 2 + zoomPadding * 2;
    }

    public static void noopHook() {
    }

    /**
     * Each width is character width × (digits + 2), the extra two characters giving margin. For
     * example, charWidth 10 and 12 digits give 140 px. New columns get 12 digits, and existing
     * digit counts are kept.
     */
    private void computeColumnWidths(LegendModel legend) {
        int columnCount = 1;
        if (legend != null) {
            columnCount = Math.max(1, legend.items.size());
        }
        rowHeaderWidth = Math.round(charWidth * (maxDigits + 2));
        if (digitCounts.length < columnCount) {
            int[] newDigits = new int[columnCount];
            Arrays.fill(newDigits, 12);
            System.arraycopy(digitCounts, 0, newDigits, 0, digitCounts.length);
            digitCounts = newDigits;
        }
        int[] widths = new int[columnCount];
        int columnsWidth = rowHeaderWidth;
        for (int i = 0; i < columnCount; i++) {
            widths[i] = Math.round(charWidth * (digitCounts[i] + 2));
            columnsWidth += widths[i];
        }
        contentWidth = columnsWidth;
        columnWidths = widths;
    }

    /**
     * Handles the delete popup's single menu entry: it reports the selected item's position
     * through onSelectionChanged and closes the popup. Other ids are left unhandled.
     */
    public static boolean onDeleteMenuItem(Table2DView tableView, MenuItem item) {
        if (item.getItemId() == us.evveno.android.calc.edu.R.id.buttonDelete) {
            if (tableView.graphViewListener != null) {
                LegendItem oldItem = tableView.graphList.getSelectedItem();
                if (oldItem != null) {
                    tableView.graphViewListener.onSelectionChanged(oldItem.itemIndex);
                }
            }
            tableView.deletePopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Item 1 selects the new-item column for typing a function. Item 2 reports a new empty point list ("[]", type "P", index
     * -1) to the listener.
     */
    public static boolean onCopyMenuItem(Table2DView tableView, MenuItem item) {
        int id = item.getItemId();
        if (id == 1) {
            LegendItem selected = tableView.graphList.getSelectedItem();
            if (tableView.graphViewListener != null && selected != null) {
                tableView.graphViewListener.onTraceChanged(selected.itemIndex, null);
            }
            tableView.copyPopup.dismiss();
            return true;
        }
        if (id == 2) {
            if (tableView.graphViewListener != null && tableView.graphList.getSelectedItem() != null) {
                GraphItem source = new GraphItem("[]", -1);
                source.setType("P");
                tableView.graphViewListener.onItemChanged(source);
            }
            tableView.copyPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The copy popup is a toolbar with two always-shown entries whose ids, 1 and 2, are the ones
     * onCopyMenuItem checks.
     */
    private void createCopyPopup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup popupView = (ViewGroup) inflater.inflate(us.evveno.android.calc.edu.R.layout.copy_toolbar, null);
        copyPopup = new PopupWindow(popupView);

        // set height and width
        copyPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        Resources resources = getResources();
        // A bitmap drawable without a bitmap gives the popup a background that draws nothing,
        // which the outside-touch setting below works together with.
        copyPopup.setBackgroundDrawable(new BitmapDrawable(resources, (Bitmap) null));

        // Closes the popup window when touched outside of it
        copyPopup.setOutsideTouchable(true);

        copyPopup.setTouchInterceptor(null);

        copyPopup.setOnDismissListener(new PopupDismissListener());

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // find the widget on the popup
        Toolbar toolbar = popupView.findViewById(us.evveno.android.calc.edu.R.id.copy_toolbar);
        Menu menu = toolbar.getMenu();
        menu.add(0, 1, 0, us.evveno.android.calc.edu.R.string.function_text)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, us.evveno.android.calc.edu.R.string.points_text)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.setOnMenuItemClickListener(new Table2DMenuListener(this));
    }

    @Override
    public void updateData(GraphDataSource model, String selectedKey) {
        synchronized (this) {
            int newGeneration = ++generation;
            List itemsCopy = new ArrayList(model.getItems());
            int selectedIndex = model.getSelectedIndex();
            LegendUpdateTask task = new LegendUpdateTask(itemsCopy, newGeneration, selectedIndex);
            try {
                taskQueue.submit(task);
            } catch (RuntimeException e) {
                // If the queue rejects the task, finishLoad runs at once with the error. The task
                // never built anything, so an empty model is installed and all old loaders are
                // shut down.
                ErrorInfo info = new ErrorInfo(itemsCopy.toString(), e);
                task.error = info;
                task.finishLoad(null);
            }
        }
    }

    public static void hideProgressViews(Table2DView tableView) {
        // Hides both progress and error views, for callers that manage loading state from outside
        // the view.
        View pb = tableView.progressBar;
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        View errorText = tableView.errorView;
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
        tableView.requestRedraw();
    }

    public static void showProgressBar(Table2DView tableView) {
        tableView.progressBar.setVisibility(View.VISIBLE);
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
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public BigDecimal getStepY() {
        return stepY;
    }

    @Override
    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    public void onDataChanged() {
        synchronized (this) {
            ++generation;
            // Shuts down every loader and resets step, scroll, selection and error state; the
            // posted task then redraws the table.
            clearGraphs();
            errorInfo = null;
            selectedColumn = 0;
            extraRows = 0;
            stepY = new BigDecimal("0.1");
            scrollOffset = BigInteger.ZERO;
            scrollX = 0;
            post(new Table2DRedrawTask(this));
        }
    }

    @Override
    public void applyPreferences(Preferences preferences) {
        super.applyPreferences(preferences);

        // An unparsable step leaves stepY unchanged.
        String stringValue = preferences.getString("tableStepY", "0.1");
        try {
            stepY = new BigDecimal(stringValue);
        } catch (RuntimeException ignored) {
        }

        // The comma-separated column widths are each clamped to 6 to 18; for example "8,30" gives
        // 8 and 18. A bad token stops parsing, but tokens already applied are kept, and the array
        // only grows.
        stringValue = preferences.getString("tableColumnDigits", null);
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                String[] tokens = stringValue.split(",");
                if (digitCounts.length < tokens.length) {
                    digitCounts = new int[tokens.length];
                }
                for (int i = 0; i < tokens.length; i++) {
                    int digits = Integer.parseInt(tokens[i]);
                    digitCounts[i] = Math.min(18, Math.max(6, digits));
                }
            } catch (RuntimeException ignored) {
            }
        }
        applyTableStyle(preferences.getSharedPreferences());
    }

    /**
     * Shuts down and forgets every installed loader; legend items still hold references to them
     * until a new model arrives.
     */
    protected void clearGraphs() {
        for (int i = 0; i < graphsByKey.size(); i++) {
            GraphLoader graph = graphsByKey.valueAt(i);
            graph.shutdown();
        }
        graphsByKey.clear();
    }

    @Override
    public void loadPreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("tableStepY", stepY.toString());

        if (digitCounts != null && digitCounts.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digitCounts.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(digitCounts[i]);
            }
            editor.putString("tableColumnDigits", sb.toString());
        }
        editor.apply();
    }

    @Override
    public void setTrace(int columnIndex, String trace) {
        if (trace == null) {
            extraRows = 0;
        } else if (trace.equals("line1")) {
            extraRows = 1;
        } else if (trace.startsWith("arg")) {
            selectedArg = Integer.parseInt(trace.substring(3));
            selectedValue = -1;
            extraRows = 0;
        } else if (trace.startsWith("value")) {
            selectedValue = Integer.parseInt(trace.substring(5));
            selectedArg = -1;
            extraRows = 0;
        }
        selectedColumn = findRowPosition(graphList, columnIndex);
        graphList.selectItem(selectedColumn);
        updateSelectionBounds(graphList.getSelectedItem());
        // A null trace in xy mode is answered by reporting the current argument or value cell back
        // to the listener.
        if (trace == null && xyMode) {
            if (graphViewListener != null) {
                trace = selectedValue >= 0 ? "value" + selectedValue : "arg" + selectedArg;
                graphViewListener.onTraceChanged(columnIndex, trace);
            }
        }
        requestRedraw();
    }

    @Override
    public void setRange(int minY, int spanY) {
        int maxY = minY + spanY;
        if (maxY - bottomLine != 0) {
            bottomLine = maxY;
            requestRedraw();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Loaders are shut down when the view leaves the window.
        clearGraphs();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Table2DSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Table2DSavedState savedState = (Table2DSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        stepY = savedState.scale;
        scrollOffset = savedState.rowCount;
        selectedColumn = savedState.xIndex;
        extraRows = savedState.yIndex;
        digitCounts = savedState.selectedRows;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Table2DSavedState savedState = new Table2DSavedState(superState);

        savedState.scale = stepY;
        savedState.rowCount = scrollOffset;
        savedState.xIndex = selectedColumn;
        savedState.yIndex = extraRows;
        savedState.selectedRows = digitCounts;
        return savedState;
    }

    /**
     * Uses the same toolbar layout as the copy popup, with a single delete entry handled by
     * onDeleteMenuItem through its listener.
     */
    private void createDeletePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup popupView = (ViewGroup) inflater.inflate(us.evveno.android.calc.edu.R.layout.copy_toolbar, null);
        deletePopup = new PopupWindow(popupView);

        // set height and width
        deletePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        Resources resources = getResources();
        deletePopup.setBackgroundDrawable(new BitmapDrawable(resources, (Bitmap) null));

        // Closes the popup window when touched outside of it
        deletePopup.setOutsideTouchable(true);

        deletePopup.setTouchInterceptor(null);

        deletePopup.setOnDismissListener(new Table2DPopupDismissListener());

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // find the widget on the popup
        Toolbar toolbar = popupView.findViewById(us.evveno.android.calc.edu.R.id.copy_toolbar);
        Menu menu = toolbar.getMenu();
        menu.add(0, us.evveno.android.calc.edu.R.id.buttonDelete, 0, us.evveno.android.calc.edu.R.string.delete_button)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.setOnMenuItemClickListener(new TableMenuItemListener(this));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateLayout(width, height, graphList);
        laidOut = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int eventAction = e.getActionMasked();
        int x = (int) e.getX();
        int y = (int) e.getY();
        boolean eventHandled = false;

        // Once the gesture detector consumes an event, such as a double tap, none of the drag,
        // pinch or fling handling below runs for it.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }

        LegendModel model = graphList;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;

                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                // A press below the header within one character of the argument column's border
                // starts resizing that column.
                if (lastTouchY > headerHeight && Math.abs(rowHeaderWidth - lastTouchX) <= charWidth) {
                    headerDrag = true;
                    dragColumn = -1;
                    dragDownX = dragLineX = rowHeaderWidth;
                    dragWidth = maxDigits;
                    requestRedraw();
                } else if (columnWidths != null && model != null) {
                    int columnIndex = firstColumn;
                    float columnX = columnsStartX;
                    int[] widths = columnWidths;
                    while (columnX <= lastTouchX + charWidth && columnIndex < widths.length) {
                        columnX += widths[columnIndex];
                        if (lastTouchY > headerHeight) {
                            if (Math.abs(columnX - lastTouchX) <= charWidth) {
                                headerDrag = true;
                                dragColumn = columnIndex;
                                dragLineX = dragDownX = columnX;
                                dragWidth = digitCounts[columnIndex];
                                requestRedraw();
                                break;
                            }
                        } else if (lastTouchX > columnX - overflowWidth &&
                                lastTouchX < columnX) {
                            LegendItem item = (LegendItem) model.items.get(columnIndex);
                            if (!item.summary && selectedColumn == columnIndex) {
                                showDeletePopupAt(columnX, headerHeight);
                                break;
                            }
                        }
                        columnIndex++;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = lastTouchX - x;
                int dy = lastTouchY - y;

                // Padding grows with the ratio of the current span to pinchSpan times the unpadded
                // row height. With a base of 30 px and pinchSpan 200, a span of 260 gives 9. At
                // 280 it gives 12, beyond the 9 px cap, so the step is zoomed in, 3 px of padding
                // is kept and pinchSpan becomes 260.
                if (pinching) {
                    float span = Math.abs(e.getY(0) - e.getY(1));
                    int newZoomPadding = Math.round((rowHeight - zoomPadding * 2) * (span / pinchSpan - 1));
                    if (newZoomPadding != zoomPadding) {
                        if (span > pinchSpan) {
                            int zoomMax = (int) ((rowHeight - zoomPadding * 2) * 0.3f);
                            if (newZoomPadding > zoomMax) {
                                if (stepY.scale() < 9) {
                                    setZoomLevel(Math.min(newZoomPadding - zoomMax, zoomMax));
                                    zoomIn();
                                    pinchSpan *= 1.3f;
                                } else {
                                    setZoomLevel(zoomMax);
                                }
                            } else {
                                setZoomLevel(newZoomPadding);
                            }
                        } else {
                            // Shrinking is capped at 15 % of the base height, 4 px for 30 px rows.
                            // Past that cap the step zooms out, the leftover padding is kept and
                            // pinchSpan is scaled by 0.85. Steps stop changing at scale 9 and -9.
                            int zoomMin = -(int) ((rowHeight - zoomPadding * 2) * 0.15f);
                            if (newZoomPadding < zoomMin) {
                                if (stepY.scale() > -9) {
                                    setZoomLevel(Math.max(newZoomPadding - zoomMin, zoomMin));
                                    zoomOut();
                                    pinchSpan *= 0.85f;
                                } else {
                                    setZoomLevel(zoomMin);
                                }
                            } else {
                                setZoomLevel(newZoomPadding);
                            }
                        }
                        requestRedraw();
                    }
                } else if (headerDrag) {
                    // The drag distance in characters is subtracted from the starting width. For
                    // example, with charWidth 10, dragging 35 px left removes round(3.5) = 4, so
                    // 12 becomes 8. The width is kept between 4 (argument column) or 6 (data
                    // column) and 18.
                    if (dx != 0) {
                        dragLineX -= dx;
                        lastTouchX = x;
                        float diff = (dragDownX - dragLineX) / charWidth;
                        boolean totalMode = (dragColumn == -1);
                        dragWidth = Math.min(18, Math.max(totalMode ? 4 : 6, (totalMode ? maxDigits : digitCounts[dragColumn]) - Math.round(diff)));
                        requestRedraw();
                    }
                } else {
                    if (dy != 0) {
                        // Vertical scrolling starts once the movement reaches touchSlop, and the
                        // slop is taken off so the table does not jump by it; until then vertical
                        // movement is ignored.
                        if (!verticalDrag) {
                            if (Math.abs(dy) >= touchSlop) {
                                verticalDrag = true;
                                float slop = Math.signum(dy) * touchSlop;
                                dy -= slop;
                                lastTouchY -= slop;
                            } else {
                                dy = 0;
                            }
                        }
                    }
                    if (dx != 0) {
                        // Horizontal scrolling starts only if vertical scrolling has not, and
                        // removes three eighths of the slop from the first step.
                        if (!horizontalDrag && !verticalDrag) {
                            if (Math.abs(dx) >= touchSlop) {
                                horizontalDrag = true;
                                dx -= Math.signum(dx) * touchSlop * 3 / 8;
                            } else {
                                dx = 0;
                            }
                        }
                    }
                    if (horizontalDrag) {
                        if (dx != 0) {
                            scrollX += dx;
                            if (scrollX < 0) {
                                scrollX = 0;
                            }
                            if (scrollX > 0) {
                                // Avoid scrolling beyond the last column
                                int maxScrollX = Math.max(contentWidth - getWidth(), 0);
                                if (scrollX > maxScrollX) {
                                    scrollX = maxScrollX;
                                }
                            }
                            lastTouchX = x;
                            requestRedraw();
                        }
                    }
                    if (verticalDrag) {
                        if (dy != 0) {
                            // Upward and downward moves are clamped by getMaxUpScrollY and
                            // getMaxDownScrollY; in step mode both limits are effectively
                            // unbounded.
                            if (dy < 0) {
                                int maxDownScrollY = -getMaxDownScrollY();
                                if (dy < maxDownScrollY) {
                                    dy = Math.min(maxDownScrollY, 0);
                                }
                            } else {
                                int maxUpScrollY = -getMaxUpScrollY();
                                if (dy > maxUpScrollY) {
                                    dy = Math.max(maxUpScrollY, 0);
                                }
                            }
                            if (dy != 0) {
                                scrollOffset = scrollOffset.add(BigInteger.valueOf(dy));
                            }
                            lastTouchY = y;
                            // After a vertical scroll each loader is asked for the new visible
                            // range, so pages for rows coming into view get loaded.
                            updateGraphBounds(model);
                            requestRedraw();
                        }
                    }
                }
                eventHandled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a pinch sets the padding back to 0 (setZoomLevel rescales the offset)
                // while keeping any step change made during the pinch.
                if (pinching) {
                    pinching = false;
                    setZoomLevel(0);
                    updateTextInset(0);
                    requestRedraw();
                } else if (headerDrag) {
                    headerDrag = false;
                    if (dragColumn == -1) {
                        if (dragWidth != maxDigits) {
                            maxDigits = dragWidth;
                        }
                    } else {
                        if (dragWidth != digitCounts[dragColumn]) {
                            digitCounts[dragColumn] = dragWidth;
                        }
                    }
                    requestRedraw();
                } else if (horizontalDrag || verticalDrag) {
                    // Velocity is measured in pixels per second, capped at the platform maximum;
                    // only vertical drags may fling.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    if (verticalDrag) {
                        int velocityY = (int) velocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > minFlingVelocity) {
                            flingVertically(velocityY);
                        }
                        verticalDrag = false;
                    }
                    if (horizontalDrag) {
                        horizontalDrag = false;
                    }
                }
                if (longPressed) {
                    longPressed = false;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;

            // A second finger ends any drag or resize. A pinch starts only outside xy mode, and
            // only when the two pointers are at different heights, since pinchSpan is used as a
            // divisor.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (horizontalDrag) {
                    horizontalDrag = false;
                    requestRedraw();
                }
                if (verticalDrag) {
                    verticalDrag = false;
                    requestRedraw();
                }
                if (headerDrag) {
                    headerDrag = false;
                    requestRedraw();
                }
                if (!pinching && !xyMode) {
                    pinchSpan = Math.abs(e.getY(0) - e.getY(1));
                    if (pinchSpan != 0) {
                        pinching = true;
                        requestRedraw();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) {
                    pinching = false;
                    setZoomLevel(0);
                    updateTextInset(0);
                    requestRedraw();
                }
                // With two pointers before the lift, the one that stays is the other index,
                // (actionIndex + 1) % 2, so dragging continues from its position without a jump.
                if (e.getPointerCount() == 2) {
                    int activeIndex = (e.getActionIndex() + 1) % 2;
                    lastTouchX = (int) e.getX(activeIndex);
                    lastTouchY = (int) e.getY(activeIndex);
                }
                break;
        }

        // Movements are added to the tracker after the switch, and the tracker is obtained again
        // on the next event after an up or cancel recycles it.
        if (velocityTracker != null) {
            velocityTracker.addMovement(e);
        }

        if (eventHandled) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Subtracts column widths from the tap's distance to the first visible column. For example,
     * columnsStartX 100, widths 140 and x 300 give 200, which is beyond the first column and 60
     * into the second. Returns the matching item's index, or -1 past the last column or left of
     * the first.
     */
    private int findColumnAt(LegendModel model, int x) {
        int[] widths = columnWidths;
        if (widths != null) {
            x -= columnsStartX;
            if (x > 0) {
                for (int j = firstColumn; j < widths.length; j++) {
                    if (x >= 0 && x <= widths[j] && j < model.items.size()) {
                        return model.items.get(j).index;
                    }
                    x -= widths[j];
                }
            }
        }
        return -1;
    }

    private int findRowPosition(LegendModel model, int index) {
        int itemIndex = 0;
        for (int i = 0; i < model.items.size(); i++) {
            LegendItem item = (LegendItem) model.items.get(i);
            if (item.line == 0) {
                if (index != 0) {
                    index--;
                } else {
                    break;
                }
            }
            itemIndex++;
        }
        itemIndex += extraRows;
        return itemIndex;
    }

    /**
     * The scroller runs in offsets relative to the fling start; computeScroll subtracts its
     * current position from flingStartOffset. Its range runs from getMaxUpScrollY to
     * getMaxDownScrollY, and a fling with no room in its direction does nothing.
     */
    private void flingVertically(int velocityY) {
        int minY = getMaxDownScrollY();
        int maxY = getMaxUpScrollY();

        flingStartOffset = scrollOffset;

        if (velocityY < 0) {
            if (maxY >= 0) {
                return;
            }
        } else {
            if (minY <= 0) {
                return;
            }
        }

        scroller.fling(0, 0, 0, velocityY, 0, 0, maxY, minY, 0, 0);
        postInvalidateDelayed();
    }

    /**
     * Writes the function's expression through an ExpressionWriter into a builder using the view's
     * dictionary, and returns the built header renderer.
     */
    private RenderedExpression createRenderer(Function plot) {
        ExpressionBuilder builder = new ExpressionBuilder(dictionary, null);
        ExpressionWriter writer = new ExpressionWriter(true, WriterOutput.of(builder));
        writer.write(plot.expression);
        return builder.build();
    }

    /**
     * A scale above 6 switches to a mantissa with "E-" and one less than the scale. For example
     * 0.0000125 (scale 7) becomes "12.5E-6". The text is then localized.
     */
    public String formatDecimal(BigDecimal value, int scale) {
        String result;
        if (scale > 6) {
            result = value.movePointRight(scale - 1).toPlainString() + "E-" + (scale - 1);
        } else {
            result = value.toPlainString();
        }
        return NumberFormatter.localize(result);
    }

    public String formatRowLabel(long row) {
        // For example, row 3 at step 0.1 gives 0.3, formatted with that product's own scale.
        BigDecimal currY = new BigDecimal(row).multiply(stepY);
        return formatDecimal(currY, currY.scale());
    }

    /**
     * Rows that fit below the header, plus two for partial rows, widened by padding on both sides;
     * this is the range loaders are asked to cover.
     */
    public long[] getVisibleRange(int padding) {
        int rowCount = (getHeight() - headerHeight) / rowHeight + 2;
        return new long[]{firstRow - padding,firstRow + rowCount + padding};
    }

    protected void resetZoom() {
        if (!xyMode) {
            stepY = new BigDecimal("0.1");
            scrollOffset = BigInteger.ZERO;
            updateGraphs(graphList);
            requestRedraw();
        }
    }

    /**
     * Every loader is replaced, because the step is fixed in GraphOptions when a loader is
     * created. The new loader goes into graphsByKey so later clearGraphs and task snapshots see
     * it.
     */
    public void updateGraphs(LegendModel model) {
        synchronized (this) {
            if (model == null) {
                return;
            }
            List items = model.items;
            long[] justifiedBounds = getVisibleRange(8);
            int n = items.size();
            for (int i = 0; i < n; i++) {
                LegendItem seriesItem = (LegendItem) items.get(i);
                GraphLoader graph = seriesItem.graph;
                if (graph != null) {
                    graph.shutdown();
                    GraphOptions options = new GraphOptions(null, null, stepY.toPlainString(), GraphConstants.TextEncoding.NONE);
                    PointSource source = new PointSource((int) (justifiedBounds[1] - justifiedBounds[0]) / 2);
                    Function plotter = graph.getSettings();
                    GraphEventAdapter adapter = new GraphEventAdapter(seriesItem);
                    graph = new GraphLoader(source, plotter, options, adapter);
                    seriesItem.graph = graph;
                    seriesItem.pages = graph.loadRange(justifiedBounds[0], justifiedBounds[1]);
                    graphsByKey.put(seriesItem.key, graph);
                }
            }
        }
    }

    /**
     * Keeps the existing loaders and only asks them for pages of the current visible range.
     */
    public void updateGraphBounds(LegendModel model) {
        synchronized (this) {
            if (model == null) {
                return;
            }
            List items = model.items;
            long[] bounds = getVisibleRange(8);
            int n = items.size();
            for (int i = 0; i < n; i++) {
                LegendItem seriesItem = (LegendItem) items.get(i);
                GraphLoader graph = seriesItem.graph;
                if (graph != null) {
                    seriesItem.pages = graph.loadRange(bounds[0], bounds[1]);
                }
            }
        }
    }

    /**
     * Steps down the 1, 2, 5 sequence. Steps ending in 1 or 2 are halved (0.1 to 0.05, 0.2 to 0.1)
     * and a step ending in 5 is divided by 2.5 (0.5 to 0.2). scrollOffset is scaled by the same
     * ratio, so an offset of 300 at 0.5 becomes 750 at 0.2.
     */
    protected void zoomIn() {
        if (stepY.scale() < 9) {
            int lastDigit = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
            if (lastDigit == 1 || lastDigit == 2) {
                stepY = stepY.divide(new BigDecimal(2), unnecessaryRoundingContext);
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(2L));
            } else if (lastDigit == 5) {
                stepY = stepY.divide(new BigDecimal("2.5"), unnecessaryRoundingContext);
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(5L)).divide(BigInteger.valueOf(2L));
            }
        }
        updateGraphs(graphList);
        requestRedraw();
    }

    protected void zoomOut() {
        if (stepY.scale() > -9) {
            int lastDigit = stepY.unscaledValue().remainder(BigInteger.TEN).intValue();
            if (lastDigit == 1 || lastDigit == 5) {
                // stripTrailingZeros keeps the last unscaled digit meaningful: 0.5 × 2 gives 1.0,
                // whose unscaled value 10 ends in 0 and would match no branch, while the stripped
                // 1 can keep zooming. Steps ending in 1 or 5 double, and steps ending in 2 are
                // multiplied by 2.5.
                stepY = stepY.multiply(new BigDecimal(2)).stripTrailingZeros();
                scrollOffset = scrollOffset.divide(BigInteger.valueOf(2L));
            } else if (lastDigit == 2) {
                stepY = stepY.multiply(new BigDecimal("2.5")).stripTrailingZeros();
                scrollOffset = scrollOffset.multiply(BigInteger.valueOf(2L)).divide(BigInteger.valueOf(5L));
            }
        }
        updateGraphs(graphList);
        requestRedraw();
    }

    /**
     * Only posts the update when a progress bar is attached, so the posted task has a view to
     * show.
     */
    protected void scheduleUpdateView() {
        if (progressBar != null) {
            post(new Table2DUpdateTask(this));
        }
    }

    /**
     * Passing true while the "+" column is selected opens the copy popup over the middle of that
     * column; false does nothing.
     */
    @Override
    public void setShowGrid(boolean showGrid) {
        if (showGrid) {
            LegendModel model = graphList;
            if (model != null) {
                LegendItem selectedItem = model.getSelectedItem();
                if (selectedItem != null && selectedItem.summary) {
                    float columnX = columnsStartX;
                    int[] widths = columnWidths;
                    int columnIndex = selectedItem.index;
                    if (widths != null) {
                        for (int i = firstColumn; i < columnIndex; i++) {
                            columnX += widths[i];
                        }
                        if (columnIndex < widths.length) {
                            columnX += widths[columnIndex] / 2f;
                        }
                    }
                    showCopyPopupAt(columnX, headerHeight);
                }
            }
        }
    }

    /**
     * Builds CSV text for the given rows. Each loader's settings are used to fill a fresh set of
     * pages covering exactly this range, with UTF encoding, instead of the on-screen pages. The
     * first line is "var" plus each function name, with quotes doubled. Rows without an argument
     * are skipped, and fields are quoted when the decimal separator is a comma, so commas in
     * numbers do not split fields.
     */
    public String exportCsv(long startRow, int rowCount) {
        BigDecimal stepY = getStepY();
        String stepYText = stepY.toPlainString();
        long lastRow = startRow + rowCount;

        GraphOptions options = new GraphOptions(null, null, stepYText, GraphConstants.TextEncoding.UTF);

        List series = graphList.items;
        int seriesCount = series.size();
        EvalContext plotter = AppServices.getEvalContext();
        Cache impl = new Cache();
        NumericValue[] rowValues = computeRowValues(startRow, rowCount);
        NumericValue[][] values = new NumericValue[seriesCount][];
        for (int i = 0; i < seriesCount; i++) {
            LegendItem item = (LegendItem) series.get(i);
            GraphLoader graph = item.graph;
            if (graph == null) {
                continue;
            }
            PointSource source = new PointSource((int) (lastRow - startRow));
            Page2DSet pages = source.getPages(startRow, lastRow);
            for (Page2D fragment : pages) {
                impl.prepare(fragment, options, graph.getSettings(), plotter);
                fragment.loaded = true;
            }
            values[i] = computeSeriesValues(item, pages, startRow, rowCount, rowValues);
        }
        boolean useComma = NumberFormatter.decimalSeparator == ',';
        StringBuilder builder = new StringBuilder();
        builder.append("\"var\"");
        for (int i = 0; i < seriesCount; i++) {
            LegendItem item = (LegendItem) series.get(i);
            if (item.function != null) {
                builder.append(",\"");
                builder.append(item.function.name.replace("\"", "\"\""));
                builder.append("\"");
            }
        }
        builder.append('\n');
        int fixedDigits = stepY.scale();
        for (long i = startRow; i < lastRow; i++) {
            int rowIndex = (int) (i - startRow);
            NumericValue rowValue = rowValues[rowIndex];
            if (rowValue == null) {
                continue;
            }
            // Row labels use the step's scale and the argument column width; values use each
            // column's own digit count and no fixed digits.
            String rowLabel = formatValue(rowValue, fixedDigits, maxDigits);
            if (useComma) {
                builder.append('\"');
            }
            builder.append(rowLabel);
            if (useComma) {
                builder.append('\"');
            }
            for (int j = 0; j < seriesCount; j++) {
                LegendItem item = (LegendItem) series.get(j);
                if (item.function == null) {
                    continue;
                }
                builder.append(',');
                NumericValue seriesValue = values[j][rowIndex];
                if (seriesValue != null) {
                    String rowValueText = formatValue(seriesValue, 0, digitCounts[j]);
                    if (useComma) {
                        builder.append('\"');
                    }
                    builder.append(rowValueText);
                    if (useComma) {
                        builder.append('\"');
                    }
                }
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    @Override
    protected void onBeforeDraw() {
        updateLayout(getWidth(), getHeight(), graphList);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        LegendModel model = graphList;

        canvas.drawColor(tableStyle.backgroundColor);

        canvas.save();

        drawHeaders(canvas, model);
        canvas.restore();

        canvas.save();

        drawRowsAndValues(canvas, model);
        canvas.restore();

        if (headerDrag) {
            int height = getHeight();
            canvas.drawLine(dragLineX, 0, dragLineX, height, textPaint);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            scrollOffset = flingStartOffset.subtract(BigInteger.valueOf(currY));
            updateGraphBounds(graphList);
            postInvalidateDelayed();
        }
    }

    /**
     * Draws "var" over the argument column, then each visible column's label clipped to its cell.
     * A label narrower than the column is centered; a wider one shows its left part. The selected
     * column reserves room on the right for the overflow icon and draws it there. A grid line
     * marks each column's right edge.
     */
    private void drawHeaders(Canvas canvas, LegendModel model) {
        int selectedColumn = this.selectedColumn;

        List items = model == null ? null : model.items;
        int[] widths = columnWidths;
        int columnCount = model == null ? 1 : Math.min(items.size(), widths.length);

        int width = getWidth();
        int height = getHeight();

        float x = columnsStartX;
        float strokeWidth = textPaint.getStrokeWidth();

        float x0 = rowHeaderWidth;
        int yShift = 0;
        float y0;
        if (model != null && columnCount > 0) {
            y0 = -model.minY;
            yShift = model.getPaddingTop();
        } else {
            y0 = headerHeight - headerTextPaint.descent() * 1.5f;
        }
        canvas.drawText("var", x0 / 2, y0 + yShift, headerTextPaint);
        gridPaint.setStrokeWidth(textPaint.getStrokeWidth());
        canvas.drawLine(x0, 0, x0, height, axisPaint);
        canvas.drawLine(2, headerHeight, width - 2, headerHeight, gridPaint);

        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        // The clip starts after the argument column, so scrolled headers slide beneath it.
        bounds.left = (int) (rowHeaderWidth + strokeWidth);
        canvas.clipRect(bounds);

        for (int i = firstColumn; i < columnCount; i++) {
            float halfWidth = widths[i] / 2f;
            x += halfWidth;
            if (model != null && i < items.size()) {
                LegendItem columnItem = (LegendItem) items.get(i);
                RectF textBounds = columnItem.bounds;
                if (textBounds == null) {
                    continue;
                }
                LabelExpression label = columnItem.itemLabel;
                boolean selected = selectedColumn == columnItem.index;

                canvas.save();

                // For example, halfWidth 70, a label centered at 60 and an icon width of 24 would
                // crowd the icon, so the offset becomes min(70, 120 - 70 + 24) = 70 and the label
                // starts at the column's left edge.
                float offsetX = Math.min(textBounds.centerX(), halfWidth);
                if (selected && offsetX < halfWidth && halfWidth < offsetX + overflowWidth) {
                    offsetX = Math.min(halfWidth, offsetX * 2 - halfWidth + overflowWidth);
                }
                canvas.translate(x - offsetX, y0);
                canvas.getClipBounds(bounds);
                bounds.right = (int) (offsetX + halfWidth) - (selected ? overflowWidth : 0);
                canvas.clipRect(bounds);
                Drawable background = selectedBackground;
                if (background != null) {
                    // Draw background with the selection state
                    if (selected) {
                        background.setState(LabelExpression.CHECKED_STATE);
                        label.setHighlighted(true);
                    } else {
                        background.setState(LabelExpression.UNCHECKED_STATE);
                        label.setHighlighted(false);
                    }
                    background.setBounds((int) textBounds.left, (int) textBounds.top, (int) Math.min(textBounds.right, bounds.right), (int) textBounds.bottom);
                    background.draw(canvas);
                }
                boolean selectedSummary = selected && columnItem.summary;
                // The selected "+" column hides its label, since the copy popup is shown there
                // instead.
                if (label != null && !selectedSummary) {
                    bounds.right -= model.getPaddingRight();
                    canvas.clipRect(bounds);
                    canvas.translate(label.getOffsetX(), label.getOffsetY());
                    label.draw(canvas);
                }
                canvas.restore();

                if (!columnItem.summary) {
                    if (selected) {
                        int right = (int) (x + halfWidth);
                        int halfHeight = overflowHeight;
                        int y = (headerHeight - halfHeight) / 2;
                        overflowIcon.setBounds(right - overflowWidth, y, right, y + halfHeight);
                        overflowIcon.draw(canvas);
                    }
                }
            }
            x += halfWidth;
            if (x > 0) {
                canvas.drawLine(x, 0, x, height, gridPaint);
            }
        }
    }

    /**
     * Draws the body: right-aligned argument labels with a grid line under each row, then each
     * visible column's values, right-aligned one inset left of its border. In xy mode it adds the
     * "+" row marker and cell backgrounds, and fades columns other than the selected one.
     */
    private void drawRowsAndValues(Canvas canvas, LegendModel model) {
        int width = getWidth();
        int height = getHeight();
        int rowCount = Math.max((height - headerHeight) / rowHeight + 2, 0);
        int[] widths = columnWidths;
        // Baseline of the first row: its top edge plus the font ascent, the zoom padding and the
        // cell padding.
        float y0 = firstRowY - textPaint.ascent() + 1;
        y0 += zoomPadding + cellPadding;
        float strokeWidth = textPaint.getStrokeWidth();

        Rect clipBounds = new Rect();
        canvas.getClipBounds(clipBounds);
        clipBounds.top = (int) (headerHeight + strokeWidth / 2);
        canvas.clipRect(clipBounds);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(tableStyle.mathTextColor);
        gridPaint.setStrokeWidth(strokeWidth / 2);

        NumericValue[] rowValues = computeRowValues(firstRow, rowCount);

        int scale;
        // In xy mode a scale of 2 keeps formatDecimal in plain notation, and over-long labels are
        // reformatted below to fit maxDigits.
        if (xyMode) {
            scale = 2;
        } else {
            scale = stepY.scale();
        }
        for (int i = 0; i < rowCount; i++) {
            float x0 = rowHeaderWidth - charWidth;

            float y = y0 + rowHeight * i;
            float baselineY = y + textPaint.descent();
            baselineY += zoomPadding + cellPadding;
            canvas.drawLine(2, baselineY, width - 2, baselineY, gridPaint);

            NumericValue value = rowValues[i];
            long rowIndex = i + firstRow;
            if (value != null) {
                String text;
                if (value instanceof DecimalValue) {
                    BigDecimal x = ((DecimalValue) value).getValue();
                    text = formatDecimal(x, scale);
                    if (xyMode && text.length() > maxDigits) {
                        double v = x.doubleValue();
                        text = NumberFormatter.format(v, maxDigits);
                    }
                    canvas.drawText(text, x0, y, textPaint);
                } else if (value instanceof ParsedValue) {
                    text = ((ParsedValue) value).toText(true);
                    canvas.drawText(text, x0, y, textPaint);
                } else if (value instanceof DoubleValue) {
                    double v = ((DoubleValue) value).getValue();
                    text = NumberFormatter.format(v, maxDigits);
                    canvas.drawText(text, x0, y, textPaint);
                }
            } else if (xyMode) {
                // The "+" marks the append row when it exists and is not the selected argument
                // row.
                if ((rowIndex == maxIndex && selectedArg != maxIndex) && maxIndex < maxPointsSize) {
                    int color = tableStyle.mathTextColor;
                    textPaint.setColor(tableStyle.secondaryColor);
                    canvas.drawText("+", x0, y, textPaint);
                    textPaint.setColor(color);
                }
            }
            // Argument cells get a background for each pair and for the append row, with the
            // checked state on selectedArg.
            if (xyMode && (rowIndex < maxIndex || (rowIndex == maxIndex && maxIndex < maxPointsSize))) {
                if (rowIndex == selectedArg) {
                    cellBackground.setState(LabelExpression.CHECKED_STATE);
                } else {
                    cellBackground.setState(LabelExpression.NORMAL_STATE);
                }
                cellBackground.setBounds(textInset - backgroundPadding.left, (int) (y - textPaint.getTextSize()),
                        (int) (x0 + backgroundPadding.right), (int) ((y + textPaint.descent() + backgroundPadding.bottom)));
                cellBackground.draw(canvas);
            }
        }

        if (model == null || model.items.size() == 0) {
            return;
        }
        clipBounds.left = (int) (rowHeaderWidth + strokeWidth / 2);
        canvas.clipRect(clipBounds);

        int columnCount = Math.min(model.items.size(), widths.length);
        float x = 0;
        float offsetX = 0;
        boolean dragging = headerDrag;
        x += columnsStartX - textInset;
        for (int col = firstColumn; col < columnCount; col++) {
            x += widths[col];
            int digits;
            offsetX = 0;
            if (dragging && col == dragColumn) {
                digits = dragWidth;
                // the right margin of the text is fixed, compute offset
                if (digits < digitCounts[col]) {
                    // When the preview is narrower, values shift left by the difference in
                    // characters, so the new right margin shows before release.
                    offsetX = 0 - (digitCounts[col] - digits) * charWidth;
                } else {
                    digits = digitCounts[col];
                }
            } else {
                digits = digitCounts[col];
            }
            LegendItem item = (LegendItem) model.items.get(col);
            NumericValue[] values = computeSeriesValues(item, item.pages, firstRow, rowCount, rowValues);
            boolean selected = xyMode && item == model.getSelectedItem();

            // Non-selected columns in xy mode are drawn with half alpha, because their values are
            // derived from the selected list's arguments.
            if (!xyMode || item == model.getSelectedItem()) {
                textPaint.setColor(tableStyle.mathTextColor);
            } else {
                textPaint.setAlpha(128);
            }
            for (int i = 0; i < rowCount; i++) {
                float y = y0 + rowHeight * i;
                NumericValue value = values[i];
                if (value != null) {
                    String text = formatValue(value, 0, digits);
                    canvas.drawText(text, x + offsetX, y, textPaint);
                }
                if (selected && (i + firstRow < maxIndex || (i + firstRow == maxIndex && maxIndex < maxPointsSize))) {
                    if (i + firstRow == selectedValue) {
                        cellBackground.setState(LabelExpression.CHECKED_STATE);
                    } else {
                        cellBackground.setState(LabelExpression.NORMAL_STATE);
                    }
                    cellBackground.setBounds((int) (x - widths[col] + textInset * 2 - backgroundPadding.left), (int) (y - textPaint.getTextSize()),
                            (int) (x + offsetX + backgroundPadding.right), (int) (y + textPaint.descent() + backgroundPadding.bottom));
                    cellBackground.draw(canvas);
                }
            }
            // Moving the clip's left edge to this column's right border keeps the next column's
            // text from spilling into the columns already drawn.
            clipBounds.left = (int) (x + textInset);
            canvas.clipRect(clipBounds);
        }
    }
}
