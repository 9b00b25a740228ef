/*
 * Exercises LegendModel without a view. Items get formula boxes built by ExpressionBuilder,
 * options are set, and then layout with a RenderContext from the display metrics gives each item
 * its bounds. A separate test checks that selectItem(-1) leaves no item selected.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import formula.Dictionary;
import formula.ExpressionBuilder;
import formula.RenderContext;
import formula.RenderOptions;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegendModelLayoutTest {

    @Test
    public void stacksTheRenderedLabelsOfItsItems() {
        LegendModel legend = new LegendModel();
        for (String text : new String[]{"x^2", "1/(x+1)", "a+b"}) {
            // Each item's nameBox is built from its text with a fresh Dictionary.
            ExpressionBuilder builder = new ExpressionBuilder(new Dictionary(), null);
            builder.write(text);
            LegendModel.LegendItem item = new LegendModel.LegendItem(legend);
            item.nameBox = builder.build();
            legend.items.add(item);
        }
        RenderOptions options = new RenderOptions();
        options.textSize = 30;
        // Options must be set before layout. A textSize of 30 sets the size of every rendered
        // label.
        legend.setOptions(options);
        legend.layout(new RenderContext(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()), null);

        RectF power = legend.items.get(0).bounds, fraction = legend.items.get(1).bounds;
        // Items stack with no gap, so the first item's bottom equals the second item's top. The
        // fraction, with a numerator above a denominator, is more than 1.5 times as tall as x^2.
        assertEquals(power.bottom, fraction.top, 0.01f);
        assertTrue(fraction.height() > 1.5f * power.height());
        LegendModel.LegendItem sum = legend.items.get(2);
        // Each item is as wide as its label's bounds. The content height runs from the top of the
        // first item to the bottom of the last.
        assertEquals(sum.itemLabel.getBounds().width(), sum.bounds.width(), 0.01f);
        assertEquals(legend.getContentHeight(), sum.bounds.bottom - power.top, 0.01f);
        // In the label's own coordinates a point at its start finds a.
        assertEquals("a", sum.itemLabel.hitElement(2, 0, null).getName());
    }

    @Test
    public void unselectingLeavesNoItemSelected() {
        LegendModel legend = new LegendModel();
        legend.items.add(new LegendModel.LegendItem(legend));
        legend.items.add(new LegendModel.LegendItem(legend));
        assertNull(legend.getSelectedItem());
        // Selecting item 0 and then -1 leaves no selection and clears item 0's selected flag.
        legend.selectItem(0);
        legend.selectItem(-1);
        assertNull(legend.getSelectedItem());
        assertFalse(legend.items.get(0).selected);
    }
}
