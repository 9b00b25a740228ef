/*
 * Checks three things on the 2D graph screen: a minimum appears in the view's marked points,
 * intersections appear when switched on after both formulas are loaded, and the legend draws each
 * formula in its curve's colour. Each test starts the activity with the GraphScreenTest helpers
 * and lets settle or type run queued work. It then reads the view's points or draws it into a
 * recording canvas.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.evveno.android.graph.GraphScreenTest.has;
import static us.evveno.android.graph.GraphScreenTest.settle;
import static us.evveno.android.graph.GraphScreenTest.start;
import static us.evveno.android.graph.GraphScreenTest.type;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import paging.PointKind;
import paging.PointValue;
import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Graph2DMarksTest {

    @Test
    public void theMinimumAtAPageStartIsFound() throws Exception {
        GraphActivity activity = start("graph2d");
        settle();
        type(activity, "x^2-1");
        Graph2DView view = activity.findViewById(R.id.graphView);
        List<PointValue> points = view.getPointsList();
        // x^2-1 has its minimum at (0, -1). The has helper matches each coordinate within 1e-3,
        // and the failure message lists every point found.
        assertTrue(points.toString(), has(points, PointKind.Min, 0, -1));
    }

    @Test
    public void intersectionsSwitchedOnAfterLoadingAreListed() throws Exception {
        GraphActivity activity = start("graph2d");
        settle();
        type(activity, "x^2-1");
        activity.findViewById(R.id.fabAdd).performClick();
        type(activity, "1-x");
        // Intersections are switched on only after both formulas are typed. The following settle
        // gives the view time to recompute its marks.
        shadowOf(activity).clickMenuItem(R.id.menuGraphPointsIntersections);
        settle();
        Graph2DView view = activity.findViewById(R.id.graphView);
        List<PointValue> points = view.getPointsList();
        // Setting x^2-1 equal to 1-x gives x^2+x-2=0, so x=-2 (y=3) and x=1 (y=0).
        assertTrue(points.toString(), has(points, PointKind.Intersection, -2, 3) && has(points, PointKind.Intersection, 1, 0));
    }

    @Test
    public void theLegendShowsEachFormulaInItsCurvesColour() throws Exception {
        GraphActivity activity = start("graph2d");
        settle();
        type(activity, "x^2-1");
        activity.findViewById(R.id.fabAdd).performClick();
        type(activity, "1-x");
        Graph2DView view = activity.findViewById(R.id.graphView);
        final List<Integer> curves = new ArrayList<>();
        final Map<Integer, StringBuilder> texts = new LinkedHashMap<>();
        // The Canvas subclass records calls instead of drawing. Each drawPath adds its paint
        // colour to curves in call order. drawText joins text fragments by paint colour, and the
        // LinkedHashMap keeps them in insertion order, so a formula drawn in several pieces comes
        // back as one string.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                curves.add(paint.getColor());
            }

            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                if (!texts.containsKey(paint.getColor()))
                    texts.put(paint.getColor(), new StringBuilder());
                texts.get(paint.getColor()).append(s);
            }
        };
        view.drawContent(canvas);
        // The first path drawn is taken as the curve of x^2-1. Its legend text, joined from the
        // pieces, reads "x2" followed by U+2212 and "1", so the minus sign is the Unicode minus
        // rather than a hyphen.
        assertEquals("x2\u22121", String.valueOf(texts.get(curves.get(0))));
        assertEquals("1\u2212x", String.valueOf(texts.get(curves.get(1))));
    }
}
