/*
 * Checks that preferences reach the graph views: a custom 2D theme with a fixed x scale, points of
 * a polar circle, and the night qualifier on a free user's 3D graph. Values are committed and
 * loaded into PreferenceUtils before the activity starts, so it reads them when it opens. free
 * clears and reloads them after each test so other tests see defaults.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cb.AppPrefs;
import paging.PointValue;
import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;
import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphSettingsTest {

    private static SharedPreferences prefs() {
        return AppPrefs.getPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void free() {
        prefs().edit().clear().commit();
        PreferenceUtils.load(prefs());
    }

    @Test
    public void customGraphColourAndFixedScaleReachTheGraph() throws Exception {
        // status "active" is set together with the custom style, the background and first graph
        // colours, and a fixed x scale of 5.
        prefs().edit().putString("status", "active").putString("themeGraph2DStyle", "custom")
                .putString("themeGraph2DBackgroundColor", "#000080").putString("themeGraph2DGraphColor0", "#00FF00")
                .putString("graphXScaleType", "fixed").putString("graphXScale", "5").commit();
        PreferenceUtils.load(prefs());
        GraphActivity activity = GraphScreenTest.start("graph2d");
        GraphScreenTest.settle();
        Graph2DView view = activity.findViewById(R.id.graphView);
        final int[] colours = new int[2];
        final StringBuilder text = new StringBuilder();
        // Keeps the last background colour passed to drawColor and the last path paint colour.
        // Every drawn text is added with a '|' separator.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawColor(int color) {
                colours[0] = color;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                colours[1] = paint.getColor();
            }

            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s).append('|');
            }
        };
        view.drawContent(canvas);
        // Colour strings without alpha come out opaque, so "#000080" becomes 0xFF000080.
        assertEquals(0xFF000080, colours[0]);
        assertEquals(0xFF00FF00, colours[1]);
        // x labels every 5 (y keeps its standard ticks of 2)
        assertTrue(text.toString(), text.indexOf("|5.0|") >= 0 && text.indexOf("|10.0|") >= 0);
    }

    @Test
    public void polarCircleHasItsPointsAtTheRadius() throws Exception {
        GraphActivity activity = GraphScreenTest.start("graph2d");
        GraphScreenTest.settle();
        // "r=2" is drawn as a polar circle. The test expects more than 100 samples, each at
        // distance 2 from the origin within 1e-9, and expects the curve to pass through (-2, 0)
        // and (0, -2) within 1e-3.
        GraphScreenTest.type(activity, "r=2");
        Graph2DView view = activity.findViewById(R.id.graphView);
        List<PointValue> points = GraphScreenTest.samples(view, 0);
        assertTrue(points.size() > 100);
        for (PointValue p : points)
            assertEquals(p.toString(), 2, Math.hypot(p.x, p.y), 1e-9);
        assertTrue(GraphScreenTest.has(points, null, -2, 0) && GraphScreenTest.has(points, null, 0, -2));
    }

    @Test
    @Config(qualifiers = "night")
    public void darkAppThemeDarkensTheGraphsOfAFreeUser() throws Exception {
        GraphActivity activity = GraphScreenTest.start("graph3d");
        GraphScreenTest.settle();
        Graph3DView view = activity.findViewById(R.id.graphView);
        assertFalse(view.getSettings().isLightBackground());
        NumberPicker latitude = activity.findViewById(R.id.verticalScroll);
        assertEquals(0xFFFFFFFF, latitude.getSelectorWheelPaint().getColor());
    }
}
