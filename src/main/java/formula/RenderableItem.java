/*
 * Lays out a drawable so it spans the font's full height from ascent to descent and keeps the
 * drawable's own aspect ratio, then draws it at those bounds. layout must run before draw, because
 * draw relies on the bounds that layout set on the icon.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * An icon in a formula, as tall as the text.
 */
public class RenderableItem extends LegendBase {
    private Drawable icon;

    public RenderableItem(RenderStyle style) {
        super(style);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        // paint() is read only after inherit(context, parent) has run for this layout pass.
        Paint.FontMetrics fm = paint().getFontMetrics();
        float h = fm.descent - fm.ascent;
        // Example: with ascent -30 and descent 8, h is 38, and a 20×10 icon gets w = 38*20/10 =
        // 76. With no icon, or a non-positive intrinsic height, the item is a square h by h, which
        // also avoids dividing by zero.
        float w = icon == null || icon.getIntrinsicHeight() <= 0 ? h
                : h * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
        bounds = new RectF(0, fm.ascent, w, fm.descent);
        if (icon != null) {
            icon.setBounds(0, Math.round(fm.ascent), Math.round(w), Math.round(fm.descent));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null) {
            icon.draw(canvas);
        }
    }
}
