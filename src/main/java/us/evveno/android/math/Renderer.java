/*
 * Wraps an already rendered formula so a table column can hold and draw it as one item. draw
 * passes the canvas straight to the expression, hit testing and both offsets always answer 0, and
 * setSelected and setSelectedIndex only store their values.
 */
package us.evveno.android.math;

import android.graphics.Canvas;

import formula.RenderedExpression;

/**
 * Draws one header formula of the table screen; the column holds it as one item.
 */
public class Renderer {
    /**
     * State arrays in the form drawables take: one holding state_selected, and an empty one for
     * the default look.
     */
    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    public static final int[] DEFAULT_STATE = {};
    private final RenderedExpression expression;
    boolean selected;
    int selectedIndex;

    public Renderer(RenderedExpression expression) {
        this.expression = expression;
    }

    public int getItemAt(int x, int y) {
        return 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public void draw(Canvas canvas) {
        expression.draw(canvas);
    }
}
