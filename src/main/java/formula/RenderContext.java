/*
 * Gives 16 sp converted to pixels by the display metrics as the text size LegendBase.inherit
 * starts from; setPadding copies the given rectangle.
 */
package formula;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display metrics and padding a formula is laid out with.
 */
public class RenderContext {
    final DisplayMetrics metrics;
    final Rect padding = new Rect();

    public RenderContext(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void setPadding(Rect padding) {
        this.padding.set(padding);
    }

    float defaultTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
    }
}
