/*
 * Tests TableActivity's value table by typing expressions, reading back the texts TableView draws,
 * and driving touch, zoom, menus, file loading and export. The table fills asynchronously, so
 * until() polls with short sleeps while idling the main looper, and shown() waits for a text
 * before the drawing is read. Drawn texts are captured by a Canvas subclass that records each
 * string with its baseline; valueAt pairs a row label with the next text on the same baseline.
 * FileProvider's root cache is emptied before each test, because the saves rely on roots in each
 * test's own data folder.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowZoomButtonsController;
import org.robolectric.util.ReflectionHelpers;

import us.evveno.android.graph.TableView;

/**
 * The shadow gives TableView's ZoomButtonsController real ZoomControls, and NATIVE graphics mode
 * gives the capturing Bitmap and Canvas a working implementation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ZoomControlsShadow.class)
public class TableActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    /**
     * The click on the keyboard switch hides the keyboard sheet, so the table gets the full
     * height. The same click also toggles zoom, as the keyboard-sheet test shows.
     */
    private static TableActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class);
        TableActivity a = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        a.findViewById(R.id.keyboardSwitchView).performClick(); // the keyboard sheet hidden
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about five seconds in all, then returns without
     * failing; a timeout then shows up as a wrong value in the caller's asserts.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling after each sleep delivers results that background work has posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the table shows the text, then returns what it draws. */
    private static List<String> shown(TableActivity a, String text) throws InterruptedException {
        until(() -> drawn(a).contains(text));
        return drawn(a);
    }

    /** The texts the table draws: header, row labels, then the values. */
    private static List<String> drawn(TableActivity a) {
        List<String> texts = new ArrayList<>();
        for (String[] t : drawnAt(a)) {
            texts.add(t[0]);
        }
        return texts;
    }

    /** Each text the table draws with its baseline. */
    private static List<String[]> drawnAt(TableActivity a) {
        List<String[]> texts = new ArrayList<>();
        View v = a.tableView;
        // Draws onto a throwaway bitmap the size of the view, which must already be laid out. Only
        // this drawText overload records anything, so lines and fills are ignored.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The baseline y is kept as a string so that valueAt can match rows by exact
                // equality.
                texts.add(new String[] {text, String.valueOf(y)});
            }
        });
        return texts;
    }

    /** The value drawn in the row of the label. */
    private static String valueAt(TableActivity a, String label) {
        // The first text equal to the label fixes the row's baseline, and the next text drawn on
        // that baseline is returned: for x^2, label 0.5 gives 0.25. Returns null if the label is
        // never drawn or nothing else shares its row.
        String y = null;
        for (String[] t : drawnAt(a)) {
            if (y == null && t[0].equals(label)) {
                y = t[1];
            } else if (t[1].equals(y)) {
                return t[0];
            }
        }
        return null;
    }

    private static TableActivity typed(String expression) throws InterruptedException {
        TableActivity a = start();
        ((EditText) a.findViewById(R.id.exprText)).setText(expression);
        return a;
    }

    /**
     * Builds a fresh MenuBuilder and lets the activity fill it. Then, in the submenu of menuId,
     * every item whose title equals the string resource is invoked, and the looper is idled so the
     * resulting work runs.
     */
    private static void click(TableActivity a, int menuId, int title) {
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(menuId);
        for (int i = 0; i < item.getSubMenu().size(); i++) {
            if (a.getString(title).contentEquals(item.getSubMenu().getItem(i).getTitle())) {
                ((MenuItemImpl) item.getSubMenu().getItem(i)).invoke();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String exported(TableActivity a, String suffix) throws Exception {
        // Exactly one file ending in the suffix must exist in the cache's export folder; its text
        // is read as UTF-8.
        File[] files = new File(a.getCacheDir(), "export").listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void typedExpressionShowsItsValueTable() throws Exception {
        TableActivity a = typed("x^2");
        // For x^2, the row 0.5 shows 0.25 and the row -0.3 shows 0.09, so the first rows on screen
        // include negative x.
        shown(a, "0.25");
        assertEquals("0.25", valueAt(a, "0.5"));
        assertEquals("0.09", valueAt(a, "-0.3"));
    }

    @Test
    public void scrollMovesTheRowsAndZoomChangesTheStep() throws Exception {
        TableActivity a = typed("2x");
        // Before scrolling, with step 0.1, the value 1.6 (x = 0.8) is on screen and the row 3.0 is
        // not.
        assertFalse(shown(a, "1.6").contains("3.0"));
        TableView v = a.tableView;
        long t = SystemClock.uptimeMillis();
        // Drags from y 600 up to 100 in steps of 50, with event times advancing 1 ms per pixel,
        // which scrolls the rows forward until x 3.0 with value 6 is visible.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 550; y >= 100; y -= 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
        shown(a, "6");
        assertEquals("6", valueAt(a, "3.0"));

        // The zoom controller is read from TableView's private field and driven through its
        // Robolectric shadow. Zooming out changes the step from 0.1 to 0.2.
        ShadowZoomButtonsController zoom = Shadow.extract(ReflectionHelpers.getField(v, "zoomController"));
        zoom.simulateZoomOutButtonClick();
        assertEquals("0.2", v.getStep().toPlainString());
        // With step 0.2, the labels fall on even tenths: 3.4 appears, and 3.1 does not.
        assertFalse(shown(a, "6.8").contains("3.1"));
        assertEquals("6.8", valueAt(a, "3.4"));
    }

    @Test
    public void keyboardSheetTurnsZoomOffOnACompactScreen() {
        TableActivity a = start();
        View keyboardSwitch = a.findViewById(R.id.keyboardSwitchView);
        keyboardSwitch.performClick();
        // zoomEnabled is a private TableView field. Showing the sheet turns it off and hiding it
        // turns it back on, which depends on the default test screen counting as compact.
        assertFalse(ReflectionHelpers.<Boolean>getField(a.tableView, "zoomEnabled"));
        keyboardSwitch.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(a.tableView, "zoomEnabled"));
    }

    @Test
    public void loadsAnExpressionFromATextFile() throws Exception {
        TableActivity a = start();
        File file = File.createTempFile("expr", ".txt");
        Files.write(file.toPath(), "3x+1\n".getBytes(StandardCharsets.UTF_8));
        // Load as text starts an ACTION_GET_CONTENT chooser. Returning a file Uri as its result
        // fills the expression field without the trailing newline and redraws the table: 3x+1 at x
        // 0.5 gives 2.5.
        click(a, R.id.menuLoad, R.string.load_as_text_menu);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("3x+1", ((EditText) a.findViewById(R.id.exprText)).getText().toString());
        shown(a, "2.5");
        assertEquals("2.5", valueAt(a, "0.5"));
    }

    @Test
    public void savesTheExpressionAsTextAndTheTableAsCsv() throws Exception {
        TableActivity a = typed("x^2");
        shown(a, "0.25");
        // Saving as text writes the expression exactly as typed into a .txt file under
        // cache/export.
        click(a, R.id.menuSave, R.string.save_as_text_menu);
        assertEquals("x^2", exported(a, ".txt"));

        click(a, R.id.menuSave, R.string.save_table_as_csv_menu);
        // The CSV save first asks for confirmation in a platform AlertDialog, and its positive
        // button writes the file.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String csv = exported(a, ".csv");
        // The header quotes "var" and each expression, then one row per x from 0.0 in steps of
        // 0.1. x keeps one decimal while values print plainly, ending at 10.0 with 100.
        assertTrue(csv, csv.startsWith("\"var\",\"x^2\"\n0.0,0\n0.1,0.01\n0.2,0.04\n"));
        assertTrue(csv, csv.endsWith("10.0,100\n"));
    }

    @Test
    public void savesEveryGraphEntryAsCsvRightAfterStart() throws Exception {
        // A graph history file with two entries, written before start, makes the export hold one
        // column per entry even though nothing was typed.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "graph_history").toPath(),
                "{\"version\":3,\"items\":[{\"expr\":\"x^2\"},{\"expr\":\"x+1\"}]}".getBytes(StandardCharsets.UTF_8));
        TableActivity a = start();
        click(a, R.id.menuSave, R.string.save_table_as_csv_menu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String csv = exported(a, ".csv");
        assertTrue(csv, csv.startsWith("\"var\",\"x^2\",\"x+1\"\n0.0,0,1\n0.1,0.01,1.1\n"));
    }

    @Test
    public void invalidExpressionShowsItsErrorDialog() throws Exception {
        TableActivity a = typed("x+*");
        View error = a.findViewById(R.id.buttonError);
        // The error button becomes visible only once the expression has been processed, so the
        // test polls for it.
        until(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test assumes the error dialog is the first fragment the activity holds.
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof ErrorDialogFragment);
    }
}
