/*
 * Measures its text with a paint made from the resolved size and colour and draws it on the base
 * line. before and after pad the measured width in text sizes, so at size 20 with 0.15 on each
 * side a sign gains 6 pixels.
 */
package formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A run of text: a number, a name or a sign.
 */
public class Literal extends LegendBase {
    String text = "";
    Paint paint;
    /** Space before and after the text, in text sizes. */
    float before, after;

    public Literal(TextStyle style) {
        super(style);
    }

    Literal(RenderStyle style, String text) {
        super(style);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        paint = paint();
        float w = paint.measureText(text) + (before + after) * textSize;
        bounds = new RectF(0, paint.ascent(), w, paint.descent());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, before * textSize, 0, paint);
    }
}
