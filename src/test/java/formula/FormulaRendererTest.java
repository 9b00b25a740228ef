package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ua.ColorValue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormulaRendererTest {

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
        assertTrue(fraction.height() > 1.5f * sum.height());
        assertTrue(fraction.top < sum.top && fraction.bottom > sum.bottom);

        Box power = (Box) render("x^2", null).content;
        LegendBase exponent = power.children.get(1);
        assertEquals("2", exponent.getName());
        assertTrue(exponent.y + exponent.bounds.bottom < 0);
        assertTrue(exponent.textSize < power.children.get(0).textSize);
    }

    @Test
    public void hitElementFindsThePartUnderAPoint() {
        RenderedExpression e = render("a+sqrt(b)/c", null);
        RectF b = e.getBounds();
        assertEquals("a", e.hitElement(b.left + 2, -2, null).getName());
        // The denominator lies below the base line, at the right.
        assertEquals("c", e.hitElement(b.right - b.width() / 4, b.bottom - 4, null).getName());
        assertEquals(null, e.hitElement(b.right + 10, 0, null));
    }

    @Test
    public void drawsInTheOptionsColour() {
        RenderOptions options = new RenderOptions();
        options.color = new ColorValue(0xFFFF0000);
        options.textSize = 40;
        RenderedExpression e = render("[1,2]", options);
        RectF b = e.getBounds();
        Bitmap bitmap = Bitmap.createBitmap((int) b.width() + 1, (int) b.height() + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-b.left, -b.top);
        e.draw(canvas);
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == 0xFFFF0000) {
                    red++;
                }
            }
        }
        assertTrue(red > 20);
    }
}
