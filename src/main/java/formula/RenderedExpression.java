/*
 * Makes a formula's single content node the root of a layout. layout lays the content out and
 * grows its bounds by the context padding. wrap can re-flow the content into lines while keeping
 * that padding, and draw and hit testing pass straight to the content. The three setters share one
 * content slot, so the last one called wins. layout must run before wrap and draw, since both read
 * content and its bounds.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import edit.InteractiveElement;

/**
 * A formula ready to draw: its content laid out as 2D math with the options in force.
 * Bounds include the padding of the render context.
 */
public class RenderedExpression extends LegendBase implements InteractiveElement {
    final IdentityExpression source;
    LegendBase content;

    public RenderedExpression(IdentityExpression source) {
        super(null);
        this.source = source;
    }

    public void setWrapper(ExpressionWrapper wrapper) {
        content = wrapper;
    }

    public void setOperator(OperatorNode operator) {
        content = operator;
    }

    public void setContent(RenderableItem item) {
        content = item;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        // With no content set, an empty ROW box is used, so that draw and wrap still have a node
        // to work with.
        if (content == null) {
            content = new Box(Box.ROW);
        }
        content.layout(context, this);
        // The content's bounds are copied, so adding the padding below leaves the content's own
        // rectangle unchanged.
        bounds = new RectF(content.bounds);
        Rect pad = context.padding;
        // Example: content bounds (0,-20,100,5) with padding 4 on every side give bounds
        // (-4,-24,104,9).
        bounds.set(bounds.left - pad.left, bounds.top - pad.top, bounds.right + pad.right, bounds.bottom + pad.bottom);
    }

    /**
     * Breaks the formula into lines no wider than width where its options allow wrapping, and
     * returns the bounds of each line. Call after layout.
     */
    public List<RectF> wrap(float width) {
        List<RectF> lines;
        if (content instanceof Box && resolved.wrapText) {
            RectF c = content.bounds;
            // The padding is measured as the gaps between these bounds and the content bounds
            // before wrapping, because wrapping changes the content bounds. It is added back once
            // wrapping is done.
            float pl = c.left - bounds.left, pt = c.top - bounds.top, pr = bounds.right - c.right,
                    pb = bounds.bottom - c.bottom;
            lines = ((Box) content).wrap(width, resolved.centered);
            // c is read again after wrapping, so the re-flowed content size is the one that gets
            // padded.
            c = content.bounds;
            bounds.set(c.left - pl, c.top - pt, c.right + pr, c.bottom + pb);
        } else {
            // Without wrapping there is one line: a copy of the content bounds, without the
            // padding.
            lines = new ArrayList<>();
            lines.add(new RectF(content.bounds));
        }
        return lines;
    }

    @Override
    public void draw(Canvas canvas) {
        content.draw(canvas);
    }

    @Override
    public LegendBase hitElement(float x, float y, Object unused) {
        // Returns null when there is no content or it has not been laid out.
        return content != null && content.bounds != null ? content.hit(x, y) : null;
    }
}
