/*
 * Drives the calculator activity end to end under Robolectric. It types or keys in expressions,
 * then reads each row's expression and result from the CalcState view model. Around that it checks
 * restarts, workspaces, preferences, menus, dialogs, library data and incoming links. Evaluation
 * and many UI updates are posted to the main looper, so the helpers idle it before reading state.
 * Rows and preferences stored by one activity instance are read back by the next, which the
 * restart checks rely on.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cb.AppPrefs;
import sa.CalcState;
import us.evveno.android.lib.AppServices;
import us.evveno.android.lib.LibraryContract;
import us.evveno.android.calc.edu.R;
import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    /**
     * setup runs create, start and resume. Idling afterwards lets posted startup work, such as
     * evaluating the first row, finish before results are read.
     */
    private static ActivityController<CalcActivity> start(Uri data) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CalcActivity.class).setData(data);
        ActivityController<CalcActivity> controller = Robolectric.buildActivity(CalcActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Idles first so that a result computed after the last edit is already in the list.
     */
    private static List<CalcState.Item> rows(CalcActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return new ViewModelProvider(a).get(CalcState.class).getItems().getValue();
    }

    private static String result(CalcActivity a, int row) {
        return rows(a).get(row).result;
    }

    /**
     * Setting the editor text alone re-evaluates the selected row, since the tests read results
     * right after it.
     */
    private static void type(CalcActivity a, String text) {
        ((EditText) a.findViewById(R.id.exprText)).setText(text);
    }

    /** Clicks the key with the label; false when the shown panel has none. */
    private static boolean press(ViewGroup keyboard, String label) {
        // Searches nested groups depth first, and clicks only the first matching button.
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            View v = keyboard.getChildAt(i);
            if (v instanceof ViewGroup ? press((ViewGroup) v, label)
                    : v instanceof Button && label.contentEquals(((Button) v).getText())) {
                // For a group, the click already happened in the recursive call. For a button,
                // performClick's result is returned.
                return v instanceof ViewGroup || v.performClick();
            }
        }
        return false;
    }

    @Test
    public void keyboardTypesAnExpressionAndTheResultShows() {
        CalcActivity a = start(null).get();
        // The first start shows the starter expression with its result.
        assertEquals("1+2^3*3/2-1", rows(a).get(0).expression);
        // The starter expression evaluates as 1+8*3/2-1 = 12.
        assertEquals("12", result(a, 0));

        type(a, "");
        ViewGroup keyboard = a.findViewById(R.id.keyboard_main);
        // The keys are labelled ×, ÷ and −, but the editor receives *, / and -. The backspace ⌫
        // removes the final 1 and 2 replaces it, so the sum becomes 1+8*3/2-2 = 11.
        for (String key : new String[]{"1", "+", "2", "^", "3", "×", "3", "÷", "2", "−", "1", "⌫", "2"}) {
            press(keyboard, key);
        }
        assertEquals("1+2^3*3/2-2", ((EditText) a.findViewById(R.id.exprText)).getText().toString());
        assertEquals("11", result(a, 0));
        // "abc" shows the letters, whose "123" key leads back.
        assertTrue(press(keyboard, "abc"));
        // On the letters panel there is no abc key, so the second press finds nothing.
        assertFalse(press(keyboard, "abc"));
        assertTrue(press(keyboard, "123"));
        assertTrue(press(keyboard, "abc"));
    }

    @Test
    public void rowsEvaluateApartAndSurviveARestart() {
        ActivityController<CalcActivity> controller = start(null);
        CalcActivity a = controller.get();
        type(a, "2+2");
        // fabAdd appends a row and moves editing to it, so the next text lands in row 1.
        a.findViewById(R.id.fabAdd).performClick();
        type(a, "3*3");
        assertEquals("4", result(a, 0));
        assertEquals("9", result(a, 1));
        // Destroying this activity and starting another checks that both rows were stored and are
        // read back.
        controller.pause().stop().destroy();

        CalcActivity b = start(null).get();
        assertEquals(2, rows(b).size());
        assertEquals("2+2", rows(b).get(0).expression);
        assertEquals("9", result(b, 1));
        // A tap on the first row selects it for editing.
        b.getEditorState().select(0);
        assertEquals("2+2", ((EditText) b.findViewById(R.id.exprText)).getText().toString());
    }

    @Test
    public void aFreeUserKeepsTenRows() {
        // Preferences are loaded before start. Twelve adds then stop at a ten-row cap.
        PreferenceUtils.load(AppPrefs.getPreferences(RuntimeEnvironment.getApplication()));
        CalcActivity a = start(null).get();
        for (int i = 0; i < 12; i++) {
            a.findViewById(R.id.fabAdd).performClick();
        }
        assertEquals(10, rows(a).size());
    }

    @Test
    public void eachWorkspaceKeepsItsRows() {
        CalcActivity a = start(null).get();
        type(a, "7*6");
        ViewGroup workspaces = a.findViewById(R.id.workspaceSwitchView);
        // The second workspace shows its own single starter row. Switching back restores the first
        // workspace's row and its result.
        workspaces.getChildAt(1).performClick();
        assertEquals("//workspace 2", ((EditText) a.findViewById(R.id.exprText)).getText().toString());
        assertEquals(1, rows(a).size());
        workspaces.getChildAt(0).performClick();
        assertEquals("7*6", rows(a).get(0).expression);
        assertEquals("42", result(a, 0));
    }

    @Test
    public void libraryConstantsReachTheCalculator() throws InterruptedException {
        ContentValues g = new ContentValues();
        g.put("name", "k");
        g.put("expression", "9.8");
        // The constant is inserted before start, but loading it is asynchronous. The loop
        // therefore polls up to 200 times, 10 ms apart, idling the looper, until k is defined in
        // the shared evaluation context.
        RuntimeEnvironment.getApplication().getContentResolver().insert(LibraryContract.Constants.getContentUri(), g);
        CalcActivity a = start(null).get();
        for (int i = 0; i < 200 && !AppServices.getEvalContext().isDefined("k"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(a, "2k");
        // 2k reads as 2 times k, and 2*9.8 = 19.6.
        assertEquals("19.6", result(a, 0));
    }

    @Test
    public void degreesModeFromTheMenu() {
        CalcActivity a = start(null).get();
        type(a, "sin(30)");
        // Clicking the trig mode item switches to degrees. This re-evaluates sin(30) to 0.5 and
        // stores "degrees" in workspace 1's preferences.
        shadowOf(a).clickMenuItem(R.id.menuTrigMode);
        assertEquals("0.5", result(a, 0));
        assertEquals("degrees", AppPrefs.getWorkspacePreferences(a, 1).getString("trigMode", null));
    }

    @Test
    public void hexNumberFormatFromSettings() {
        // commit writes synchronously, so the activity started next reads hexadecimal for
        // workspace 1 and shows 255 as 0xFF.
        AppPrefs.getWorkspacePreferences(RuntimeEnvironment.getApplication(), 1).edit()
                .putString("numberFormat", "hexadecimal").commit();
        CalcActivity a = start(null).get();
        type(a, "255");
        assertEquals("0xFF", result(a, 0));
    }

    @Test
    public void syntaxErrorShowsTheErrorButtonAndItsDialog() {
        CalcActivity a = start(null).get();
        View errorFab = a.findViewById(R.id.errorFab);
        assertEquals(View.GONE, errorFab.getVisibility());
        type(a, "2+");
        assertEquals(View.VISIBLE, errorFab.getVisibility());
        errorFab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // The last DialogFragment among the manager's fragments is taken as the error dialog.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("Syntax error"));
        // Completing the expression hides the error button again.
        type(a, "2+1");
        assertEquals(View.GONE, errorFab.getVisibility());
    }

    @Test
    public void loadsRowsFromTheLibraryAndSharesThemAsText() {
        CalcActivity a = start(null).get();
        Intent library = new Intent().putExtra("history", "{\"items\":[\"1/4\",\"2^10\"],\"selected\":1}");
        // The history extra is JSON with an items array and a selected index. Its items replace
        // the rows in order, so row 0 becomes 1/4 = 0.25 and row 1 becomes 2^10 = 1024.
        CalcActivity.onLibraryResult(a, new ActivityResult(Activity.RESULT_OK, library));
        assertEquals("0.25", result(a, 0));
        assertEquals("1024", result(a, 1));
        Intent share = new Intent();
        CalcActivity.onShareIntentPrepare(a, share, null);
        // Sharing joins the row expressions with newlines.
        assertEquals("1/4\n2^10", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensFeedbackOnceAndHelp() {
        CalcActivity a = start(null).get();
        shadowOf(a).clickMenuItem(R.id.menuFeedback);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("1+2^3*3/2-1", feedback.getStringExtra("us.evveno.android.feedback.extra.EXPRESSION"));
        // One click starts exactly one activity, and the feedback extra carries the current
        // expression.
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a).clickMenuItem(R.id.menuHelp);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        String page = shadowOf((WebView) help.findViewById(R.id.helpView)).getLastLoadDataWithBaseURL().data;
        // The page loaded into the WebView must carry an inline style block and the Calculator
        // heading.
        assertTrue(page.contains("<style>body {") && page.contains("<h1>Calculator</h1>"));
    }

    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void wideScreenDrawerOpensTheGraphModes() {
        CalcActivity a = start(null).get();
        NavigationView drawer = a.findViewById(R.id.left_drawer);
        drawer.getMenu().performIdentifierAction(R.id.menuTable3D, 0);
        Intent graph = shadowOf(a).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("table3d", graph.getStringExtra("mode"));
    }

    @Test
    public void linkAddsItsExpressions() {
        ActivityController<CalcActivity> controller = start(Uri.parse("https://evveno.us/calc?e=2*3"));
        CalcActivity a = controller.get();
        assertEquals("2*3", rows(a).get(0).expression);
        assertEquals("6", result(a, 0));
        controller.pause().stop().destroy();

        // With rows kept, a link asks first.
        CalcActivity b = start(Uri.parse("https://evveno.us/calc?e=5-7")).get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) b.getSupportFragmentManager()
                .findFragmentByTag("open_uri")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("5-7", rows(b).get(1).expression);
        assertEquals("-2", result(b, 1));
    }
}
