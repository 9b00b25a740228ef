/*
 * Wraps one line's rectangle. getBounds returns the same RectF, so LabelExpression.setTopOffset
 * moves lines by offsetting it in place.
 */
package label;

import android.graphics.RectF;

/**
 * One line of a label, by its bounds in the label's coordinates.
 */
public class LabelPart {
    private final RectF bounds;

    LabelPart(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }
}
