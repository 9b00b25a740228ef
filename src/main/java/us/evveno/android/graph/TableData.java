/*
 * Lists the texts of its history items as its expressions, in item order. It also holds the
 * busy-loader count that ProgressTask reads and the backgrounds set from outside.
 */
package us.evveno.android.graph;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import history.HistoryItem;

/**
 * The graph entries of the table screen and, once HeaderLoadTask has laid them out, their header
 * columns (top and bottom of the tallest header) and the loaders of their values.
 */
public class TableData extends GraphDataSource implements ExpressionList {
    public final List<Column> columns = new ArrayList<>();
    public float top, bottom;
    /**
     * RefreshTask reads this list while holding this object's lock.
     */
    final List<GraphLoader> loaders = new ArrayList<>();
    /**
     * Above zero, ProgressTask shows the progress bar.
     */
    int loading;
    Drawable groupBackground, textBackground;

    @Override
    public Collection getExpressions() {
        List<String> texts = new ArrayList<>();
        for (HistoryItem item : getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    /**
     * The table adds no extra height, text offset or right inset; all three return zero.
     */
    public float getExtraHeight() {
        return 0;
    }

    public int getTextOffset() {
        return 0;
    }

    public int getRightInset() {
        return 0;
    }

    public void setGroupBackground(Drawable drawable) {
        groupBackground = drawable;
    }

    public void setTextBackground(Drawable drawable) {
        textBackground = drawable;
    }
}
