/*
 * Covers the four graph modes (graph2d, table2d, graph3d and table3d) and holds helpers that the
 * other graph tests import. start builds GraphActivity for a mode with a fixed window size. settle
 * and type wait with real sleeps while running the main looper, so loaders working in the
 * background can finish. drawn returns the text a view draws, and samples and has read computed
 * points. Tests usually call start, then settle or type, then inspect or draw the view.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphScreenTest {

    /**
     * setup alone does not fix the window size. Measuring with EXACTLY specs and laying the decor
     * view out at 1080x1920 gives every view a known size, which the touch coordinates, bitmaps
     * and label positions in these tests depend on.
     */
    static GraphActivity start(String mode) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GraphActivity.class).putExtra("mode", mode);
        ActivityController<GraphActivity> c = Robolectric.buildActivity(GraphActivity.class, intent).setup();
        View root = c.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return c.get();
    }

    /**
     * Repeats a 50 ms sleep followed by a main-looper idle 40 times, about two seconds in all. The
     * sleep lets work on other threads advance, and each idle runs whatever it has queued on the
     * main looper meanwhile.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records each string passed to drawText followed by '|', so tests can search for "|2|" to
     * match a whole label rather than a digit inside one. Bitmap.createBitmap rejects a zero width
     * or height, so each side is at least 1. onBeforeDraw runs before drawContent.
     */
    static String drawn(BaseGraphView view) {
        final StringBuilder text = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s).append('|');
            }
        };
        view.onBeforeDraw();
        view.drawContent(canvas);
        return text.toString();
    }

    /**
     * Setting the input text changes the current formula, and settle0 then lets it be parsed and
     * loaded before the caller checks the view.
     */
    static void type(GraphActivity activity, String text) {
        activity.getInputView().setText(text);
        settle0();
    }

    /**
     * Wraps settle for callers that cannot throw checked exceptions, turning an interrupt into a
     * RuntimeException.
     */
    static void settle0() {
        try {
            settle();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void tableShowsSquaresAndZoomStepsAlong125() throws Exception {
        GraphActivity activity = start("table2d");
        type(activity, "x^2");
        Table2DView view = activity.findViewById(R.id.graphView);
        // The y step moves through a 1-2-5 sequence on each zoom out: 0.1, 0.2, 0.5, 1. The last
        // step is followed by settle so the table reloads before drawing.
        assertEquals("0.1", view.getStepY().toPlainString());
        view.zoomOut();
        assertEquals("0.2", view.getStepY().toPlainString());
        view.zoomOut();
        assertEquals("0.5", view.getStepY().toPlainString());
        view.zoomOut();
        settle();
        assertEquals("1", view.getStepY().toPlainString());
        String text = drawn(view);

        // With a step of 1, the drawn table holds labels such as 2 and 4, for example argument 2
        // and its square 4.
        assertTrue(text, text.contains("|2|") && text.contains("|4|"));
    }

    /**
     * Flattens every sampled point of one model item. Each page is iterated as paths, and each
     * path is cast to Limit and iterated as PointValues.
     */
    static java.util.List<paging.PointValue> samples(Graph2DView view, int item) {
        java.util.List<paging.PointValue> points = new java.util.ArrayList<>();
        for (paging.Page2D page : view.model.items.get(item).pages)
            for (Object path : page)
                for (paging.PointValue p : (paging.Limit) path)
                    points.add(p);
        return points;
    }

    /**
     * Finds a point whose coordinates are each within 1e-3 of (x, y). A null kind matches a point
     * of any kind.
     */
    static boolean has(java.util.List<paging.PointValue> points, paging.PointKind kind, double x, double y) {
        for (paging.PointValue p : points)
            if ((kind == null || p.kind == kind) && Math.abs(p.x - x) < 1e-3 && Math.abs(p.y - y) < 1e-3)
                return true;
        return false;
    }

    @Test
    public void graphPlotsSineRootsAndIntersections() throws Exception {
        GraphActivity activity = start("graph2d");
        settle();
        Graph2DView view = activity.findViewById(R.id.graphView);
        // The default sin x has a maximum at (π/2, 1).
        assertTrue(has(view.getPointsList(), paging.PointKind.Max, Math.PI / 2, 1));

        type(activity, "x^2-1");
        assertTrue(has(view.getPointsList(), paging.PointKind.Root, -1, 0));
        assertTrue(has(view.getPointsList(), paging.PointKind.Root, 1, 0));

        // Unlike Graph2DMarksTest, this switches intersections on before the second formula is
        // added. 1-x then meets x^2-1 at (-2, 3).
        shadowOf(activity).clickMenuItem(R.id.menuGraphPointsIntersections);
        activity.findViewById(R.id.fabAdd).performClick();
        type(activity, "1-x");
        assertEquals(2, view.model.items.size());
        java.util.List<paging.PointValue> points = view.getPointsList();
        assertTrue(points.toString(), has(points, paging.PointKind.Intersection, -2, 3));
    }

    @Test
    public void graph3dBuildsTheMeshAndTurnsWithThePickers() throws Exception {
        GraphActivity activity = start("graph3d");
        settle();
        Graph3DView view = activity.findViewById(R.id.graphView);
        boolean found = false;
        // Only cached pages have cells, and an uncached page contributes an empty array. The cell
        // with x index 4 and y index 8 must hold sin 2 to within 1e-12.
        for (paging.Page3D page : view.getMeshes().get(0))
            for (paging.Cell cell : page.cached ? page.cells : new paging.Cell[0])
                if (cell.x == 4 && cell.y == 8) {
                    assertEquals(Math.sin(2), cell.value, 1e-12);
                    found = true;
                }
        // If the cell is missing, the message shows the meshes, the view's error info and the
        // expression items.
        assertTrue(view.getMeshes() + " " + view.errorInfo + " " + activity.getExpression().getItems(), found);

        NumberPicker latitude = activity.findViewById(R.id.verticalScroll);
        // Latitude starts at 15. Dragging the vertical picker up by 130 px brings it to 0.
        assertEquals(15f, view.getCameraLat(), 0);
        latitude.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        latitude.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 100 - 130, 0));
        latitude.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 100 - 130, 0));
        assertEquals(0f, view.getCameraLat(), 0);

        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 500, 400, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 500, 300, 0));
        // The picker value tracks the camera as 18 minus the latitude divided by 5, rounded;
        // latitude 15 gives 3, and latitude 0 gives 18. Dragging the graph view up 200 px changes
        // the latitude, and the picker must follow it.
        assertEquals(18 - Math.round(view.getCameraLat() / 5), latitude.getValue());
    }

    @Test
    public void table3dShowsProducts() throws Exception {
        // The steps are written for workspace 1 before start so the table reads them when it
        // opens. With an x step of 0.3 and a y step of 1, x*y gives products such as 1.2 (0.6 ×
        // 2).
        cb.AppPrefs.forWorkspace(org.robolectric.RuntimeEnvironment.getApplication(), 1).edit().putString("table3DStepX", "0.3").putString("table3DStepY", "1").commit();
        GraphActivity activity = start("table3d");
        settle();
        type(activity, "x*y");
        Table3DView view = activity.findViewById(R.id.graphView);
        String text = drawn(view);
        assertTrue(text, text.contains("|2|") && text.contains("|1.2|"));
    }

    @Test
    public void csvExportWritesHeaderAndRows() throws Exception {
        GraphActivity activity = start("table2d");
        type(activity, "x^2");
        activity.findViewById(R.id.fabAdd).performClick();
        type(activity, "x+1");
        Table2DFragment fragment = (Table2DFragment) activity.getSupportFragmentManager().findFragmentByTag("graphFragment");
        // Opens the export dialog directly and confirms it. The CSV is written into the cache's
        // export directory.
        Table2DFragment.showCsvExportDialog(fragment, null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        java.io.File[] files = new java.io.File(activity.getCacheDir(), "export").listFiles();
        assertNotNull(files);
        String csv = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("\"var\",\"x^2\",\"x+1\""));
        // The header quotes the variable and both formulas. Each row holds x, x^2 and x+1, for
        // example 2.0,4,3, and the last row, 10.0,100,11, shows the export ends at x = 10.
        assertTrue(csv, csv.contains("\n2.0,4,3\n") && csv.endsWith("\n10.0,100,11\n"));
    }

    @Test
    public void invalidFunctionShowsItsErrorOnTheLegend() throws Exception {
        GraphActivity activity = start("table2d");
        type(activity, "sin(");
        Table2DView view = activity.findViewById(R.id.graphView);
        // graphList is private, so reflection reads the legend model to check that its first item
        // carries error info for the unbalanced "sin(".
        java.lang.reflect.Field f = Table2DView.class.getDeclaredField("graphList");
        f.setAccessible(true);
        LegendModel legend = (LegendModel) f.get(view);
        assertNotNull(legend.items.get(0).info);
    }

    @Test
    public void editingAPointListAddsARow() throws Exception {
        GraphActivity activity = start("table2d");
        Table2DView view = activity.findViewById(R.id.graphView);
        settle();
        // Passing a menu item with id 2 to onCopyMenuItem appends a new item, and the test then
        // checks that its type is "P".
        android.view.MenuItem points = new org.robolectric.fakes.RoboMenuItem(2);
        Table2DView.onCopyMenuItem(view, points);
        settle();
        GraphDataSource data = activity.getExpression();
        GraphItem item = (GraphItem) data.getItems().get(data.size() - 1);
        assertEquals("P", item.getType());
        ((GraphFragment) activity.getSupportFragmentManager().findFragmentByTag("graphFragment")).onTraceChanged(data.size() - 1, "arg0");
        // onTraceChanged chooses which field the input edits. After "arg0", typing 3 sets the
        // first argument. After "value0", typing 9 sets that argument's value, and both then
        // appear in the drawn table.
        type(activity, "3");
        ((GraphFragment) activity.getSupportFragmentManager().findFragmentByTag("graphFragment")).onTraceChanged(data.size() - 1, "value0");
        type(activity, "9");
        assertEquals(java.util.Arrays.asList("3"), item.getArgs());
        String text = drawn(view);
        assertTrue(text, text.contains("|3|") && text.contains("|9|"));
    }

    @Test
    public void graph3dStaysLockedForAFreeUserAfterAHistoryChange() throws Exception {
        GraphActivity activity = start("graph3d");
        settle();
        ((GraphFragment) activity.getSupportFragmentManager().findFragmentByTag("graphFragment")).onHistoryChanged(1);
        // No status is set, so the user is free. After a history change, the 3D screen keeps the
        // input and the delete button disabled.
        assertTrue(!activity.getInputView().isEnabled() && !activity.findViewById(R.id.buttonDelete).isEnabled());
    }

    @Test
    public void table3dLegendChoiceShowsItsValues() throws Exception {
        cb.AppPrefs.forWorkspace(org.robolectric.RuntimeEnvironment.getApplication(), 1).edit().putString("table3DStepX", "0.3").putString("table3DStepY", "1").commit();
        GraphActivity activity = start("table3d");
        settle();
        type(activity, "x*y");
        activity.findViewById(R.id.fabAdd).performClick();
        type(activity, "x+y+100");
        Table3DView view = activity.findViewById(R.id.graphView);
        // At first the table shows values of the second formula, such as 102 from x+y+100.
        // Clicking the first legend item's check makes it show x*y values such as 1.2 instead.
        assertTrue(drawn(view).contains("|102|"));
        LegendView legend = activity.findViewById(R.id.legend);
        legend.getChildAt(0).findViewById(R.id.check).performClick();
        settle();
        String text = drawn(view);
        assertTrue(text, !text.contains("|102|") && text.contains("|1.2|"));
    }

    @Test
    public void table3dKeepsLoadingAfterTwoQuickLegendUpdates() throws Exception {
        cb.AppPrefs.forWorkspace(org.robolectric.RuntimeEnvironment.getApplication(), 1).edit().putString("table3DStepX", "1").putString("table3DStepY", "1").commit();
        GraphActivity activity = start("table3d");
        settle();
        type(activity, "x*y");
        Table3DView view = activity.findViewById(R.id.graphView);
        // Two updateData calls arrive before any settle, as two quick legend updates would. The
        // drags below then check that scrolling still loads new rows.
        view.updateData(activity.getExpression(), null);
        view.updateData(activity.getExpression(), null);
        settle();
        for (int k = 0; k < 3; k++) {
            // Each pass drags up 1000 px in 100 px moves and waits, three times in all, so rows
            // beyond the first load must be fetched and drawn.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 500, 1200, 0));
            for (int y = 1100; y >= 200; y -= 100)
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 500, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5000, android.view.MotionEvent.ACTION_UP, 500, 200, 0));
            settle();
        }
        // x|y, the column labels -1..2, then the first row label: the row's values follow it
        String[] text = drawn(view).split("\\|");
        // In the drawn text, index 6 holds the first row label. With steps of 1, that row's value
        // in the column labelled 2 is twice the label.
        long row = Long.parseLong(text[6]);
        assertTrue(String.join("|", text), java.util.Arrays.asList(text).contains(String.valueOf(2 * row)));
    }

    @Test
    public void table2dShutsDownTheLoaderOfAChangedExpression() throws Exception {
        GraphActivity activity = start("table2d");
        type(activity, "x^2");
        Table2DView view = activity.findViewById(R.id.graphView);
        // graphsByKey is private. Its first loader is taken before the expression changes, and its
        // plotter must be cancelled afterwards.
        GraphLoader old = org.robolectric.util.ReflectionHelpers.<android.util.SparseArray<GraphLoader>>getField(view, "graphsByKey").valueAt(0);
        type(activity, "x^3");
        assertTrue(old.getPlotter().isCancelled());
    }

    @Test
    public void table3dShowsAnInvalidExpressionsErrorOnItsLegendItem() throws Exception {
        GraphActivity activity = start("table3d");
        settle();
        type(activity, "sin(");
        LegendView legend = activity.findViewById(R.id.legend);
        // An invalid 3D expression makes the error view of the first legend item visible.
        assertEquals(View.VISIBLE, legend.getChildAt(0).findViewById(R.id.error).getVisibility());
    }
}
