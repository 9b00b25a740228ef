/*
 * Lays out and draws the composite elements of a formula. layout first lays out every child, then
 * places each one by setting its x and y, and sets bounds around them. draw translates the canvas
 * to each child in turn, then strokes the bar, root sign or delimiters with the paint made in
 * layout. wrap can then rebreak a wide row by moving its children again, and hit searches the
 * children for the element under a point. layout must run before draw, wrap or hit, which read
 * bounds, line and axis.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * An element made of others: a row, a fraction, a power, a root or a term in delimiters.
 */
class Box extends LegendBase {
    static final int ROW = 0, FRACTION = 1, POWER = 2, ROOT = 3, FENCE = 4;

    final int kind;
    /**
     * In order: for FRACTION the numerator then the denominator, for POWER the base then the
     * exponent, for ROOT the radicand then an optional index, for FENCE the inner term.
     */
    final List<LegendBase> children = new ArrayList<>();
    /** Delimiters of a FENCE: ( [ { | and their closing ones. */
    char open, close;
    private Paint line;
    private float axis;

    Box(int kind, LegendBase... items) {
        super(null);
        this.kind = kind;
        for (LegendBase item : items) {
            if (item != null) {
                children.add(item);
            }
        }
        // Only the second child is scaled; LegendBase.inherit multiplies the parent's text size by
        // it, so an exponent under size 20 lays out at 14.
        if (kind == POWER && children.size() > 1) {
            children.get(1).scale = 0.7f;
        } else if (kind == ROOT && children.size() > 1) {
            children.get(1).scale = 0.6f;
        }
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        for (LegendBase child : children) {
            child.layout(context, this);
        }
        float s = textSize;
        line = paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(1, s / 16));
        float t = line.getStrokeWidth();
        Paint.FontMetrics fm = line.getFontMetrics();
        // The math axis: where fraction bars and the middle of signs sit.
        axis = -fm.ascent * 0.3f;
        LegendBase a = children.isEmpty() ? null : children.get(0);
        LegendBase b = children.size() > 1 ? children.get(1) : null;
        switch (kind) {
            case FRACTION: {
                // The numerator's bottom sits gap above the axis and the denominator's top sits
                // gap below it, both centred in the wider one plus a pad on each side. With widths
                // 30 and 50 at size 20, pad is 2, w is 54 and the numerator starts at 12.
                float pad = s * 0.1f, gap = t + s * 0.1f;
                float w = Math.max(a.bounds.width(), b.bounds.width()) + 2 * pad;
                place(a, (w - a.bounds.width()) / 2, -axis - gap - a.bounds.bottom);
                place(b, (w - b.bounds.width()) / 2, -axis + gap - b.bounds.top);
                bounds = new RectF(0, a.y + a.bounds.top, w, b.y + b.bounds.bottom);
                break;
            }
            case POWER: {
                place(a, 0, 0);
                // The exponent's base line rises to half the height of the base.
                place(b, a.bounds.width() + s * 0.05f, Math.min(-s * 0.4f, a.bounds.top * 0.55f));
                bounds = union();
                break;
            }
            case ROOT: {
                // The index may overhang the sign by 0.2 text sizes, so only its width beyond that
                // pushes the radicand right, past a further 0.6 text sizes for the sign.
                float indexW = b != null ? Math.max(0, b.bounds.width() - s * 0.2f) : 0;
                float sign = s * 0.6f;
                place(a, indexW + sign, 0);
                float top = a.bounds.top - 3 * t;
                if (b != null) {
                    place(b, 0, top * 0.45f - b.bounds.bottom);
                }
                bounds = union();
                bounds.top = Math.min(bounds.top, top - t);
                bounds.right += s * 0.1f;
                break;
            }
            case FENCE: {
                // draw computes the same column width, so the two must stay equal.
                float w = (open == '|' ? 0.25f : 0.35f) * s;
                if (a != null) {
                    place(a, w, 0);
                }
                RectF in = a != null ? a.bounds : new RectF(0, fm.ascent, 0, fm.descent);
                bounds = new RectF(0, Math.min(in.top, fm.ascent) - t, (a != null ? in.width() : 0) + 2 * w,
                        Math.max(in.bottom, fm.descent) + t);
                break;
            }
            default: {
                float cx = 0;
                for (LegendBase child : children) {
                    place(child, cx, 0);
                    cx += child.bounds.width();
                }
                // An empty row of an editable formula shows a box to type into.
                float empty = resolved.editable ? s * 0.6f : 0;
                bounds = children.isEmpty() ? new RectF(0, fm.ascent, empty, fm.descent) : union();
            }
        }
    }

    /**
     * Sets the origin so the child's left edge, whatever its bounds.left, lands at left, with its
     * base line at baseY.
     */
    private static void place(LegendBase child, float left, float baseY) {
        child.x = left - child.bounds.left;
        child.y = baseY;
    }

    /**
     * Needs at least one child; the result is stretched left to include the origin.
     */
    private RectF union() {
        RectF u = null;
        for (LegendBase child : children) {
            RectF r = new RectF(child.bounds);
            r.offset(child.x, child.y);
            if (u == null) {
                u = r;
            } else {
                u.union(r);
            }
        }
        u.left = Math.min(u.left, 0);
        return u;
    }

    /**
     * Breaks a row wider than width into lines after its operators and commas, and returns the
     * bounds of each line. Other elements stay one line.
     */
    List<RectF> wrap(float width, boolean centered) {
        List<RectF> lines = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        if (kind != ROW || bounds.width() <= width) {
            lines.add(new RectF(bounds));
            return lines;
        }
        // Fills each line greedily while the summed widths fit, and remembers the last non-prefix
        // operator as a break point. When a child overflows, the line ends at that operator or, if
        // none came since the line began, just before the child. Each line's children are shifted
        // to start at zero and moved down below the previous line, and bounds is replaced by the
        // stack of lines.
        float lineTop = bounds.top, cx = 0;
        int first = 0, lastBreak = -1;
        for (int i = 0; i <= children.size(); i++) {
            boolean end = i == children.size();
            LegendBase child = end ? null : children.get(i);
            // The i == first test lets a child wider than width take a line alone, so every line
            // holds at least one child.
            if (!end && (cx + child.bounds.width() <= width || i == first)) {
                cx += child.bounds.width();
                if (child instanceof OperatorNode && ((OperatorNode) child).kind != OperatorNode.OperatorKind.Prefix) {
                    lastBreak = i;
                }
                continue;
            }
            int last = end || lastBreak < first ? i - 1 : lastBreak;
            // One line: children first..last, moved down under the lines before.
            RectF r = null;
            for (int k = first; k <= last; k++) {
                LegendBase c = children.get(k);
                RectF cb = new RectF(c.bounds);
                cb.offset(0, c.y);
                if (r == null) {
                    r = cb;
                } else {
                    r.union(cb);
                }
            }
            float shiftY = lines.isEmpty() ? 0 : lineTop - r.top;
            float left = children.get(first).x + children.get(first).bounds.left;
            for (int k = first; k <= last; k++) {
                children.get(k).x -= left;
                children.get(k).y += shiftY;
            }
            r.offsetTo(0, r.top + shiftY);
            // r was built without the children's x, so only its vertical extent holds; its width
            // is reset to the right edge of the line's last child after the shift.
            r.right = r.left + (children.get(last).x + children.get(last).bounds.right);
            lines.add(r);
            starts.add(first);
            lineTop = r.bottom + textSize * 0.2f;
            if (end) {
                break;
            }
            first = last + 1;
            // The loop's increment then resumes at the first child of the next line.
            i = last;
            cx = 0;
            lastBreak = -1;
        }
        bounds = new RectF(0, lines.get(0).top, 0, lines.get(lines.size() - 1).bottom);
        for (RectF r : lines) {
            bounds.right = Math.max(bounds.right, r.right);
        }
        // A closing index after the last line makes starts.get(k + 1) valid for every line.
        starts.add(children.size());
        for (int k = 0; centered && k < lines.size(); k++) {
            RectF r = lines.get(k);
            float dx = (bounds.right - r.width()) / 2;
            for (int n = starts.get(k); n < starts.get(k + 1); n++) {
                children.get(n).x += dx;
            }
            r.offset(dx, 0);
        }
        return lines;
    }

    @Override
    public void draw(Canvas canvas) {
        for (LegendBase child : children) {
            canvas.translate(child.x, child.y);
            child.draw(canvas);
            canvas.translate(-child.x, -child.y);
        }
        float s = textSize, t = line.getStrokeWidth();
        RectF b = bounds;
        if (kind == ROW && children.isEmpty() && b.width() > 0) {
            // Empty rows get width only when editable, so only editable formulas show this typing
            // box, from 2.5 axis heights above the base line to just below it.
            canvas.drawRect(s * 0.1f, -axis * 2.5f, b.right - s * 0.1f, s * 0.1f, line);
        }
        switch (kind) {
            case FRACTION:
                canvas.drawLine(s * 0.05f, -axis, b.right - s * 0.05f, -axis, line);
                break;
            case ROOT: {
                LegendBase a = children.get(0);
                // The sign starts the 0.6 text sizes left of the radicand that layout reserved,
                // and b.top + t gives back the overline height that layout computed.
                float x0 = a.x + a.bounds.left - s * 0.6f, top = b.top + t;
                Path p = new Path();
                p.moveTo(x0, -axis);
                p.lineTo(x0 + s * 0.15f, -axis - s * 0.05f);
                p.lineTo(x0 + s * 0.3f, b.bottom - t);
                p.lineTo(x0 + s * 0.55f, top);
                p.lineTo(b.right, top);
                canvas.drawPath(p, line);
                break;
            }
            case FENCE: {
                float w = (open == '|' ? 0.25f : 0.35f) * s;
                delimiter(canvas, open, 0, w, b);
                // The closing delimiter is drawn from the right edge with a negative width, so the
                // same shapes come out mirrored.
                delimiter(canvas, close, b.right, -w, b);
                break;
            }
        }
    }

    /**
     * Draws one delimiter in a column from x of width w (negative for a closing one).
     */
    private void delimiter(Canvas canvas, char c, float x, float w, RectF b) {
        // in lies 70 percent and out 30 percent of the column from x in the direction of w; with x
        // = 100 and w = -7, in is 95.1 and out is 97.9.
        float in = x + w * 0.7f, out = x + w * 0.3f, top = b.top + line.getStrokeWidth(),
                bottom = b.bottom - line.getStrokeWidth(), mid = (top + bottom) / 2;
        Path p = new Path();
        switch (c) {
            case '[': case ']':
                p.moveTo(in, top);
                p.lineTo(out, top);
                p.lineTo(out, bottom);
                p.lineTo(in, bottom);
                break;
            case '{': case '}':
                p.moveTo(in, top);
                p.quadTo(out, top, out, mid - w * 0.2f);
                p.lineTo(x, mid);
                p.lineTo(out, mid + w * 0.2f);
                p.quadTo(out, bottom, in, bottom);
                break;
            case '|':
                p.moveTo(x + w / 2, top);
                p.lineTo(x + w / 2, bottom);
                break;
            default:
                p.moveTo(in, top);
                p.quadTo(x, mid, in, bottom);
        }
        canvas.drawPath(p, line);
    }

    @Override
    LegendBase hit(float px, float py) {
        if (bounds == null || !bounds.contains(px, py)) {
            return null;
        }
        // Children are tried last first, so where they overlap the one drawn on top wins, each
        // with the point moved into its own coordinates; when no child is hit, the box itself is
        // returned.
        for (int i = children.size() - 1; i >= 0; i--) {
            LegendBase child = children.get(i);
            LegendBase h = child.hit(px - child.x, py - child.y);
            if (h != null) {
                return h;
            }
        }
        return this;
    }
}
