/*
 * Turns each expression string into a laid-out formula and stores it as one header column, and
 * widens the data's shared top and bottom extent as it goes. The view supplies the dictionary,
 * display metrics and legend text size. The finished TableData replaces view.tableData only while
 * view.requestId still equals this task's id, so a task built for an older request leaves the view
 * alone. postInvalidate is used because, unlike invalidate, it may be called off the UI thread.
 */
package us.evveno.android.graph;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;

import formula.ExpressionBuilder;
import formula.RenderContext;
import formula.RenderOptions;
import formula.RenderedExpression;
import sa.WriterOutput;
import ua.ColorValue;
import ub.ExpressionWriter;
import us.evveno.android.lib.AppServices;
import us.evveno.android.math.Renderer;
import wb.Cache;

/**
 * Lays out the header formula of each expression, one column each, and hands the data to the
 * view when no newer request came in meanwhile.
 */
class HeaderLoadTask implements Runnable {
    private final TableView view;
    private final TableData data;
    private final ArrayList expressions;
    private final int requestId;

    HeaderLoadTask(TableView view, TableData data, ArrayList expressions, int requestId, int total) {
        this.view = view;
        this.data = data;
        this.expressions = expressions;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // One options object is shared by every expression: black text at the legend paint's size,
        // with no wrapping.
        RenderOptions options = new RenderOptions();
        options.color = new ColorValue(Color.BLACK);
        options.textSize = view.legendPaint.getTextSize();
        options.wrapText = false;
        RenderContext context = new RenderContext(view.displayMetrics);
        Cache cache = new Cache();
        for (int i = 0; i < expressions.size(); i++) {
            ExpressionBuilder builder = new ExpressionBuilder(view.dictionary, null);
            new ExpressionWriter(true, WriterOutput.of(builder))
                    .write(cache.createFunction((String) expressions.get(i), AppServices.getEvalContext(), null).expression);
            RenderedExpression expression = builder.build();
            expression.setOptions(options);
            expression.layout(context, null);
            Column column = new Column();
            column.bounds = new RectF(expression.bounds);
            column.renderer = new Renderer(expression);
            column.itemCount = 1;
            column.startIndex = i;
            // These fold into whatever top and bottom the TableData started with.
            data.top = Math.min(data.top, column.bounds.top);
            data.bottom = Math.max(data.bottom, column.bounds.bottom);
            data.columns.add(column);
        }
        if (requestId == view.requestId) {
            view.tableData = data;
            view.postInvalidate();
        }
    }
}
