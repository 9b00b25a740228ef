/*
 * Robolectric tests for the tabbed library screen, plus helpers that other test classes import
 * (await, start, list, editor). start builds and sets up the activity. list finds the ListView of
 * the current ViewPager2 page, and rows flattens it to strings. editor idles the looper and
 * returns the FunctionFragment in the editor container. Tests type into editor fields and click
 * save or delete, then wait for the Room-backed list to show the expected rows.
 * FileProviderRoots.forget() runs before every test.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import app.expr.LibraryIntents;
import sa.History;
import vb.ExpressionParser;
import org.junit.Before;
import org.junit.Test;
import us.evveno.android.FileProviderRoots;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.evveno.android.common.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryPagerActivityTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    static LibraryPagerActivity start(Intent intent) {
        return Robolectric.buildActivity(LibraryPagerActivity.class, intent).setup().get();
    }

    /** Room delivers its lists from a background thread: idle the main looper until they arrive. */
    static void await(BooleanSupplier done) {
        // Polls at most 200 times, idling the main looper and sleeping 10 ms each round, which is
        // roughly two seconds. It stops early once done returns true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns the checked interruption into an unchecked exception, because await and
                // its callers declare no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        // A last idle and an assertion make a condition that never came true fail the test instead
        // of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static ListView list(LibraryPagerActivity activity) {
        int page = ((ViewPager2) activity.findViewById(R.id.libraryPager)).getCurrentItem();
        // ViewPager2's fragment adapter tags each page fragment "f" followed by its item id,
        // matched here with the page position. Before that fragment or its view exists the result
        // is null, and await keeps polling.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + page);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list);
    }

    static List<String> rows(LibraryPagerActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        // A missing list yields null rows, which never equals an expected list, so awaitRows keeps
        // waiting. An existing but empty list yields an empty list, which matches List.of().
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    static FunctionFragment editor(LibraryPagerActivity activity) {
        // Idles first so the transaction that shows the editor has been committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (FunctionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor);
    }

    static void type(FunctionFragment editor, int id, String text) {
        ((EditText) editor.requireView().findViewById(id)).setText(text);
    }

    static void awaitRows(LibraryPagerActivity activity, List<String> expected) {
        await(() -> expected.equals(rows(activity)));
    }

    /** Adds, edits and deletes an item of the current page through its editor. */
    static void addEditDelete(LibraryPagerActivity activity, int field, String[] add, String edited, String[] rows) {
        // add holds the name, the value for field, and the expression; rows[0] is the expected row
        // after adding and rows[1] after renaming. For example, {"g","0","9.8"} with the subscript
        // field becomes "g[0]=9.8", and renaming to h gives "h[0]=9.8". Each step expects exactly
        // one row, so the page must start empty.
        activity.findViewById(R.id.add).performClick();
        FunctionFragment editor = editor(activity);
        type(editor, R.id.name, add[0]);
        type(editor, field, add[1]);
        type(editor, R.id.expression, add[2]);
        editor.requireView().findViewById(R.id.save).performClick();
        awaitRows(activity, List.of(rows[0]));

        list(activity).performItemClick(null, 0, 0);
        FunctionFragment opened = editor(activity);
        EditText name = opened.requireView().findViewById(R.id.name);
        // Waits until the opened editor shows the stored name before typing, so the edit is typed
        // after the fields are filled.
        await(() -> add[0].equals(name.getText().toString()));
        type(opened, R.id.name, edited);
        opened.requireView().findViewById(R.id.save).performClick();
        awaitRows(activity, List.of(rows[1]));

        list(activity).performItemClick(null, 0, 0);
        FunctionFragment deleting = editor(activity);
        deleting.requireView().findViewById(R.id.delete).performClick();
        // Deleting the only entry must leave the page empty, which also leaves it ready for the
        // next page's round.
        awaitRows(activity, List.of());
    }

    @Test
    public void constantsAndFunctionsAreAddedEditedAndDeleted() {
        LibraryPagerActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), LibraryPagerActivity.class).putExtra("group", 0));
        awaitRows(activity, List.of());
        addEditDelete(activity, R.id.subscript, new String[] {"g", "0", "9.8"}, "h", new String[] {"g[0]=9.8", "h[0]=9.8"});

        ((ViewPager2) activity.findViewById(R.id.libraryPager)).setCurrentItem(1, false);
        awaitRows(activity, List.of());
        // Function rows show only the signature, such as "f(x)", not the expression.
        addEditDelete(activity, R.id.params, new String[] {"f", "x", "x^2"}, "k", new String[] {"f(x)", "k(x)"});
    }

    @Test
    public void constantWithoutNameIsRefused() {
        LibraryPagerActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), LibraryPagerActivity.class).putExtra("group", 0));
        activity.findViewById(R.id.add).performClick();
        FunctionFragment editor = editor(activity);
        type(editor, R.id.expression, "9.8");
        editor.requireView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A blank name must set an error on the name field, keep the same editor open, and store
        // nothing in the database.
        assertNotNull(((EditText) editor.requireView().findViewById(R.id.name)).getError());
        assertEquals(editor, editor(activity));
        assertEquals(0, LibraryDatabase.getInstance(activity).constantDao().getAllConstants().size());
    }

    @Test
    public void exportWritesTheThreeArrays() throws Exception {
        LibraryPagerActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), LibraryPagerActivity.class).putExtra("group", 0));
        activity.findViewById(R.id.add).performClick();
        FunctionFragment editor = editor(activity);
        type(editor, R.id.name, "c");
        type(editor, R.id.expression, "299792458");
        editor.requireView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // performIdentifierAction returns true only if the export item exists and was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menuExport, 0));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Export writes a JSON object to export/Library.txt in the cache directory with the arrays
        // constants, functions and expressions. Here only the single saved constant appears in
        // them.
        File file = new File(activity.getCacheDir(), "export/Library.txt");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals("c", json.getJSONArray("constants").getJSONObject(0).getString("name"));
        assertEquals(0, json.getJSONArray("functions").length());
        assertEquals(0, json.getJSONArray("expressions").length());
    }

    /** Saves the history under a typed name through the save intent's editor. */
    static void save(Activity caller, History history, String name) {
        // The save intent carries the history and the type "e". The editor only needs a name,
        // because the content comes from the intent.
        LibraryPagerActivity activity = start(LibraryIntents.buildSaveIntent(caller, history, "e"));
        activity.findViewById(R.id.add).performClick();
        FunctionFragment editor = editor(activity);
        type(editor, R.id.name, name);
        editor.requireView().findViewById(R.id.save).performClick();
        // When the name already exists, a confirmation dialog appears and its positive button
        // accepts the replacement. On a first save no dialog is showing and the click is skipped.
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        if (replace != null && replace.isShowing()) {
            replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedHistoryOpensAgainAndIsReplacedAfterAsking() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        History history = new History();
        history.add("1+2");
        save(caller, history, "sum");
        // The first save of "sum" asks nothing; the second save under the same name must show the
        // dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        history.add("2*3");
        save(caller, history, "sum");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // A "2d" entry is stored directly so that the open intent for type "e" can be shown to
        // list only "sum".
        app.expr.Expression graph = new app.expr.Expression();
        graph.name = "parabola";
        graph.type = "2d";
        LibraryDatabase.getInstance(caller).expressionDao().insertExpression(graph);
        LibraryPagerActivity open = start(LibraryIntents.buildOpenIntent(caller, "e"));
        awaitRows(open, List.of("sum"));
        list(open).performItemClick(null, 0, 0);
        await(open::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        // Picking the row finishes with RESULT_OK and returns the JSON of the history with both
        // lines. This shows the second save replaced the first.
        assertEquals(history.toJsonString(), shadowOf(open).getResultIntent().getStringExtra("history"));
    }

    @Test
    public void libraryConstantsAndFunctionsReachTheEngine() {
        LibraryPagerActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), LibraryPagerActivity.class).putExtra("group", 0));
        activity.findViewById(R.id.add).performClick();
        FunctionFragment editor = editor(activity);
        type(editor, R.id.name, "g");
        type(editor, R.id.expression, "9.8");
        editor.requireView().findViewById(R.id.save).performClick();
        await(() -> AppServices.getEvalContext().isDefined("g"));
        // The constant saved through the UI reaches a new context from createEvalContext, where
        // implicit multiplication gives 2g = 2×9.8 = 19.6.
        assertEquals("19.6", new ExpressionParser(AppServices.createEvalContext()).calculate("2g"));
    }
}
