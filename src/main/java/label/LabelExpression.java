/*
 * layout lays out the formula, wraps it to wrapWidth and records each line as a LabelPart, all
 * shifted so the label's left edge is at 0. draw paints the background, then the formula shifted
 * by dx and -topOffset, and hitElement reverses that same shift. setExpression must come before
 * layout, and layout before draw or hitElement. The active, highlighted and enabled flags together
 * pick the background's drawable state. x and y are only stored here.
 */
package label;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import common.Descriptor;
import edit.InteractiveElement;
import formula.LegendBase;
import formula.RenderContext;
import formula.RenderedExpression;

/**
 * A legend or header label: a rendered formula broken into lines (parts) no wider than wrapWidth,
 * drawn over a background that shows its state (active, focused, checked). Its origin is the base
 * line of the first line, moved down by the top offset; x and y place it in its legend.
 */
public class LabelExpression extends LegendBase implements InteractiveElement {
    /**
     * A negative attribute id means the state is off, following Android's drawable state
     * convention.
     */
    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
    public static final int[] UNFOCUSED_STATE = {-android.R.attr.state_focused};
    public static final int[] ACTIVE_STATE = {android.R.attr.state_active};
    public static final int[] INACTIVE_STATE = {-android.R.attr.state_active};
    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    public static final int[] UNCHECKED_STATE = {-android.R.attr.state_checked};
    public static final int[] NORMAL_STATE = {};

    /**
     * Float.MAX_VALUE lets a line be as wide as it needs.
     */
    public float wrapWidth = Float.MAX_VALUE;
    /** The label is placed by the top of its first line rather than by its base line. */
    public boolean topAligned;
    public List<LabelPart> parts = new ArrayList<>();
    public Caption caption;

    private RenderedExpression expression;
    private Drawable background;
    private boolean enabled, active, highlighted;
    private int lineIndex;
    private String name;
    private Descriptor info;
    private float dx, topOffset;

    public LabelExpression() {
        super(null);
    }

    /**
     * The background shows enabled (while the label is active) when enabled is set, else disabled.
     */
    public void setBackground(Drawable background, boolean enabled) {
        this.background = background;
        this.enabled = enabled;
    }

    public void setExpression(RenderedExpression expression, RenderContext context) {
        this.expression = expression;
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        // The expression is laid out with this label as its parent before wrap, which reads the
        // bounds that layout sets.
        expression.layout(context, this);
        List<RectF> lines = expression.wrap(wrapWidth);
        RectF b = expression.getBounds();
        // Example: formula bounds with left -4 give dx 4, and label bounds (0, top, width,
        // bottom).
        dx = -b.left;
        bounds = new RectF(0, b.top, b.width(), b.bottom);
        parts.clear();
        for (RectF line : lines) {
            line.offset(dx, 0);
            parts.add(new LabelPart(line));
        }
        // topOffset is reset before any realignment, so repeated layouts do not add up their
        // offsets.
        topOffset = 0;
        if (topAligned) {
            // Needs at least one line, since parts.get(0) throws on an empty list. Example: a
            // first-line top of -24 calls setTopOffset(-24), which moves bounds and parts down 24
            // so the top is at 0. topOffset becomes -24, and getBaseOffset returns 24.
            setTopOffset(parts.get(0).getBounds().top);
        }
    }

    /**
     * Moves the content down by offset, so that a point offset high comes to 0.
     */
    public void setTopOffset(float offset) {
        // Offsets add up: calls with -10 and then -5 leave topOffset at -15 and move everything
        // down by 15.
        topOffset += offset;
        bounds.offset(0, -offset);
        for (LabelPart part : parts) {
            part.getBounds().offset(0, -offset);
        }
    }

    @Override
    public float getBaseOffset() {
        return -topOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            // A single line is highlighted only when the label is active, has more than one line
            // and lineIndex is a valid line. Otherwise the whole label bounds are used.
            boolean line = active && parts.size() > 1 && lineIndex >= 0 && lineIndex < parts.size();
            RectF r = line ? parts.get(lineIndex).getBounds() : bounds;
            // Each state is present when its sign is positive. The enabled state needs both
            // enabled and active, while active and focused both follow active.
            background.setState(new int[]{
                    (enabled && active ? 1 : -1) * android.R.attr.state_enabled,
                    (active ? 1 : -1) * android.R.attr.state_active,
                    (active ? 1 : -1) * android.R.attr.state_focused,
                    (highlighted ? 1 : -1) * android.R.attr.state_checked});
            background.setBounds(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
            background.draw(canvas);
        }
        canvas.translate(dx, -topOffset);
        expression.draw(canvas);
        // The translation is undone, so the caller's canvas is back in its earlier position.
        canvas.translate(-dx, topOffset);
    }

    @Override
    public LegendBase hitElement(float x, float y, Object unused) {
        if (bounds == null || !bounds.contains(x, y)) {
            return null;
        }
        // The point is moved into the expression's coordinates by reversing draw's shift. A point
        // inside the label but on no element returns the label itself.
        LegendBase hit = expression.hitElement(x - dx, y + topOffset, null);
        return hit != null ? hit : this;
    }

    public void attach(LegendBase parent) {
        this.parent = parent;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getOffsetX() {
        // Returns the same x as getX, and getOffsetY returns the same y as getY.
        return x;
    }

    public float getOffsetY() {
        return y;
    }

    public void setInfo(Descriptor info) {
        this.info = info;
    }

    public Descriptor getInfo() {
        return info;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
