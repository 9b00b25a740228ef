/*
 * Exercises formula layout under Robolectric with native graphics. Text is written into a builder,
 * built into a rendered expression, and laid out against the test application's display metrics.
 * The checks then cover geometry, hit testing, drawn colour and wrapped labels. Bounds and hits
 * are read only after layout. Coordinates are relative to the base line, with negative y above it.
 */
package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

import label.LabelExpression;
import label.LabelPart;
import core.EvalContext;
import sa.WriterOutput;
import ua.ColorValue;
import ub.ExpressionWriter;
import vb.ExpressionParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormulaRendererTest {

    /**
     * Options are set before layout so that layout sees them. The second argument to layout is
     * always null here.
     */
    static RenderedExpression render(String text, RenderOptions options) {
        ExpressionBuilder builder = new ExpressionBuilder(new Dictionary(), null);
        builder.write(text);
        RenderedExpression expression = builder.build();
        expression.setOptions(options);
        expression.layout(new RenderContext(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()), null);
        return expression;
    }

    @Test
    public void fractionIsTallerThanSumAndPowerRaisesItsExponent() {
        RectF sum = render("x+1", null).getBounds();
        RectF fraction = render("x/1", null).getBounds();
        // A fraction stacks numerator over denominator, so it must be more than half again as tall
        // as a one-line sum and reach past it both above and below.
        assertTrue(fraction.height() > 1.5f * sum.height());
        assertTrue(fraction.top < sum.top && fraction.bottom > sum.bottom);

        Box power = (Box) render("x^2", null).content;
        LegendBase exponent = power.children.get(1);
        assertEquals("2", exponent.getName());
        // The exponent's bottom edge, shifted by its y, lies above the base line at 0, and the
        // exponent is set smaller than its base.
        assertTrue(exponent.y + exponent.bounds.bottom < 0);
        assertTrue(exponent.textSize < power.children.get(0).textSize);
    }

    @Test
    public void hitElementFindsThePartUnderAPoint() {
        RenderedExpression e = render("a+sqrt(b)/c", null);
        RectF b = e.getBounds();
        // A point two pixels inside the left edge and two above the base line hits the first term
        // a. A point ten pixels past the right edge hits nothing and gives null.
        assertEquals("a", e.hitElement(b.left + 2, -2, null).getName());
        // The denominator lies below the base line, at the right.
        assertEquals("c", e.hitElement(b.right - b.width() / 4, b.bottom - 4, null).getName());
        assertEquals(null, e.hitElement(b.right + 10, 0, null));
    }

    @Test
    public void incompleteTextIsShownAsItIs() {
        // Unfinished input must still lay out with a positive width instead of failing.
        for (String text : new String[]{"sqrt()", "1/", "f(1/", "((", ")", "2^"}) {
            assertTrue(text, render(text, null).getBounds().width() > 0);
        }
        // In "1/" the slash starts where a lone "1" ends, so a point two pixels beyond that width
        // and five above the base line finds the operator.
        assertEquals("/", render("1/", null).hitElement(render("1", null).getBounds().right + 2, -5, null).getName());
    }

    @Test
    public void drawsInTheOptionsColour() {
        RenderOptions options = new RenderOptions();
        options.color = new ColorValue(Color.RED);
        options.textSize = 40;
        RenderedExpression e = render("[1,2]", options);
        RectF b = e.getBounds();
        // The bitmap is one pixel larger than the bounds to absorb the cast's rounding down. The
        // canvas is shifted so the top-left corner of the bounds lands on pixel 0,0.
        Bitmap bitmap = Bitmap.createBitmap((int) b.width() + 1, (int) b.height() + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-b.left, -b.top);
        e.draw(canvas);
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.RED) {
                    red++;
                }
            }
        }
        // Only pixels exactly equal to the option colour count, and more than 20 of them shows the
        // brackets and digits were drawn in it.
        assertTrue(red > 20);
    }

    @Test
    public void labelWrapsIntoPartsAndDrawsItsStateAndHitsItsParts() {
        RenderContext context = new RenderContext(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        LabelExpression label = new LabelExpression();
        // A wrap width of one and a half times "x+x" cannot hold the six-term sum on one line. The
        // expression must therefore break into at least three parts, none wider than the limit.
        label.wrapWidth = render("x+x", null).getBounds().width() * 1.5f;
        label.setExpression(render("a+b+c+d+e+f", null), context);
        label.layout(context, null);
        assertTrue(label.parts.size() >= 3);
        for (LabelPart part : label.parts) {
            assertTrue(part.getBounds().width() <= label.wrapWidth);
        }
        // The last line holds f: a point in it finds f, a point left of the label nothing.
        RectF last = label.parts.get(label.parts.size() - 1).getBounds();
        assertEquals("f", label.hitElement(last.right - 2, last.centerY(), null).getName());
        assertEquals(null, label.hitElement(-5, 0, null));

        GradientDrawable background = new GradientDrawable();
        // The colour list maps the checked state to green and the normal state to blue, so pixel
        // 1,1 shows which state draw used.
        background.setColor(new ColorStateList(new int[][]{LabelExpression.CHECKED_STATE, LabelExpression.NORMAL_STATE},
                new int[]{Color.GREEN, Color.BLUE}));
        label.setBackground(background, true);
        // Passing the current top as offset moves the bounds to start at y 0, so a bitmap sized
        // from the right and bottom edges holds the whole label.
        label.setTopOffset(label.getBounds().top);
        RectF b = label.getBounds();
        assertEquals(0, b.top, 0.01f);
        Bitmap bitmap = Bitmap.createBitmap((int) b.right + 1, (int) b.bottom + 1, Bitmap.Config.ARGB_8888);
        label.setHighlighted(true);
        label.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(1, 1));
        label.setHighlighted(false);
        label.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(1, 1));
    }

    @Test
    public void writerPutsAnEngineExpressionIntoTheBuilder() throws Exception {
        ExpressionBuilder builder = new ExpressionBuilder(new Dictionary(), null);
        // The parsed x^2/(x+1) is written into the builder. Its root must be a fraction whose
        // numerator is a power box and whose denominator box holds three children, which fits x, +
        // and 1.
        new ExpressionWriter(true, WriterOutput.of(builder)).write(new ExpressionParser(new EvalContext()).parse("x^2/(x+1)"));
        Box fraction = (Box) builder.build().content;
        assertEquals(Box.FRACTION, fraction.kind);
        assertEquals(Box.POWER, ((Box) fraction.children.get(0)).kind);
        assertEquals(3, ((Box) fraction.children.get(1)).children.size());
    }
}
