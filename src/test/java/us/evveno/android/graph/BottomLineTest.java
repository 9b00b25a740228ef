/*
 * Opens the 3D graph screen on a large-tablet configuration and waits for it to settle. It then
 * checks that both number pickers are shown and that each lies wholly inside the graph view. All
 * rectangles are measured in window coordinates.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class BottomLineTest {

    /**
     * Adds the view's current width and height to its position in the window, so views with
     * different parents can be compared. For example, a view at (10, 20) sized 100x50 gives
     * Rect(10, 20, 110, 70).
     */
    static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void graph3dPickersShowInsideTheGraphView() throws Exception {
        GraphActivity activity = GraphScreenTest.start("graph3d");
        GraphScreenTest.settle();
        Rect graph = inWindow(activity.findViewById(R.id.graphView));
        for (int id : new int[]{R.id.verticalScroll, R.id.horizontalScroll}) {
            View picker = activity.findViewById(id);
            assertTrue(picker.isShown());
            // Rect.contains needs the picker's whole rectangle inside the graph's, though edges
            // may touch. The message prints both rectangles when the check fails.
            assertTrue(inWindow(picker) + " in " + graph, graph.contains(inWindow(picker)));
        }
    }
}
