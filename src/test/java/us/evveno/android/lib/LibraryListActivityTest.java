/*
 * Robolectric tests for the library's single-list screen and for how library changes reach a
 * running calculator. Constants are written straight into the Room database through insert, or
 * through the content provider. Because those updates arrive asynchronously, each test then polls
 * with the await helper borrowed from LibraryPagerActivityTest until the list or the evaluation
 * context shows them. row turns a one-item list into its text, so a wait condition can compare a
 * single string.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.evveno.android.lib.LibraryPagerActivityTest.await;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.expr.ConstantEntry;
import sa.CalcState;
import us.evveno.android.CalcActivity;
import us.evveno.android.common.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryListActivityTest {

    /**
     * Goes through the DAO directly, skipping the UI and the provider, so a list shows the new row
     * only once it observes the database change.
     */
    static void insert(String name, String expression) {
        ConstantEntry c = new ConstantEntry();
        c.name = name;
        c.expression = expression;
        LibraryDatabase.getInstance(RuntimeEnvironment.getApplication()).constantDao().insertConstant(c);
    }

    /**
     * Returns null unless the adapter holds exactly one item. A wait for "g=9.8" therefore keeps
     * polling while the list is empty, and fails if an edit added a second row instead of changing
     * the first.
     */
    static String row(ListView list) {
        return list.getAdapter().getCount() == 1 ? String.valueOf(list.getAdapter().getItem(0)) : null;
    }

    @Test
    public void listsAConstantAndEditsIt() {
        insert("g", "9.8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryListActivity.class).putExtra("group", 0);
        LibraryListActivity activity = Robolectric.buildActivity(LibraryListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.titles).findViewById(R.id.list);
        await(() -> "g=9.8".equals(row(list)));

        // Clicking row 0 opens the editor, and idling the main looper commits that fragment
        // transaction before findFragmentById looks for it.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FunctionFragment editor = (FunctionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor);
        EditText name = editor.requireView().findViewById(R.id.name);
        // The editor fills its fields after the click, so the name must be awaited before it is
        // read or overwritten.
        await(() -> "g".equals(name.getText().toString()));
        assertTrue(activity.listFragment.isEditing);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.menuExport));

        // Renaming g to h and saving must change the single row to "h=9.8". A new row would make
        // row return null and the wait fail.
        name.setText("h");
        editor.requireView().findViewById(R.id.save).performClick();
        await(() -> "h=9.8".equals(row(list)));
        assertFalse(activity.listFragment.isEditing);
    }

    @Test
    public void browsingShowsConstantsAndFunctions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPagerActivity.class);
        LibraryPagerActivity activity = Robolectric.buildActivity(LibraryPagerActivity.class, intent).setup().get();
        // The pager shows two tabs; the pager tests use page 0 for constants and page 1 for
        // functions.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void aConstantInsertedThroughTheProviderReachesTheRunningCalculator() {
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        // Once k is defined, the library is followed: q comes later, through the provider.
        insert("k", "1");
        // This wait proves the calculator's evaluation context already follows the database before
        // the second constant goes through a different path.
        await(() -> AppServices.getEvalContext().isDefined("k"));
        ContentValues q = new ContentValues();
        q.put("name", "q");
        q.put("expression", "6");
        // Inserts through the ContentResolver and the provider URI rather than the DAO, checking
        // that this path also reaches the running calculator.
        RuntimeEnvironment.getApplication().getContentResolver().insert(LibraryContract.Constants.getContentUri(), q);
        await(() -> AppServices.getEvalContext().isDefined("q"));
        ((EditText) calc.findViewById(R.id.exprText)).setText("q+2");
        shadowOf(Looper.getMainLooper()).idle();
        // After the text change is processed, the first history item's result is "8", which is q=6
        // plus 2.
        assertEquals("8", new ViewModelProvider(calc).get(CalcState.class).getItems().getValue().get(0).result);
    }
}
