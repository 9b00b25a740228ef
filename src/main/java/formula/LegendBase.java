/*
 * Common state of every formula element. Parents call layout top-down: each element first resolves
 * text size, colour and options through inherit, then fills bounds, and its parent then sets its x
 * and y. draw and hit work in the element's own coordinates, and parents translate to each child.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * An element of a rendered formula or legend. Its bounds are in its own coordinates, with the
 * origin on the left end of its base line (so the top is negative); x and y place it in its parent.
 */
public abstract class LegendBase {
    public RectF bounds;
    public int index;
    /**
     * Offset of this element's origin inside its parent, set by the parent's layout or wrap.
     */
    protected float x, y;
    protected LegendBase parent;
    protected RenderStyle style;
    protected RenderOptions options;
    /** Size relative to the parent's text, set by the parent (exponents are smaller). */
    float scale = 1;
    /** Resolved at layout: text size, colour and options in force. */
    float textSize;
    int color;
    RenderOptions resolved;

    public LegendBase(RenderStyle style) {
        this.style = style;
    }

    public abstract void draw(Canvas canvas);

    public abstract void layout(RenderContext context, LegendBase parent);

    public RenderStyle getDefaultStyle() {
        return style;
    }

    public void setLegendItems(List list) {
    }

    public void setOptions(RenderOptions options) {
        this.options = options;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Base line from the origin of the own coordinates.
     */
    public float getBaseOffset() {
        return 0;
    }

    public String getName() {
        return null;
    }

    /**
     * Takes text size, colour and options from the parent, then the own options and style.
     */
    protected void inherit(RenderContext context, LegendBase parent) {
        if (parent != null) {
            // A null parent keeps the one from an earlier layout, so an element laid out again
            // alone still inherits.
            this.parent = parent;
        }
        LegendBase p = this.parent;
        textSize = context.defaultTextSize();
        color = Color.BLACK;
        resolved = new RenderOptions();
        // A parent that is already laid out passes on its resolved values; otherwise its raw
        // options are applied.
        if (p != null && p.resolved != null) {
            textSize = p.textSize;
            color = p.color;
            resolved = p.resolved;
        } else if (p != null) {
            apply(p.options);
        }
        // The element's own options override the parent's before scale applies: an exponent scaled
        // 0.7 under size-20 text lays out at 14.
        apply(options);
        textSize *= scale;
        // The style's colour comes last and wins over any option colour.
        if (style != null && style.color != null) {
            color = style.color.argb;
        }
    }

    private void apply(RenderOptions options) {
        if (options != null) {
            resolved = options;
            if (options.textSize > 0) {
                textSize = options.textSize;
            }
            if (options.color != null) {
                color = options.color.argb;
            }
        }
    }

    Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return paint;
    }

    /**
     * The innermost element under a point of the own coordinates, or null.
     */
    LegendBase hit(float px, float py) {
        return bounds != null && bounds.contains(px, py) ? this : null;
    }
}
