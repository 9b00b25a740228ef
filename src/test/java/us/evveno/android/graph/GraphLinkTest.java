/*
 * Tests how the graph screen gets its formulas. The first test opens a deep link through
 * StartActivity on a first launch. The second switches between two workspaces and then recreates
 * the activity, checking that each workspace keeps its own rows. Preferences are shared across the
 * app, so free clears them after each test and reloads PreferenceUtils, letting the next test
 * start from defaults.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cb.AppPrefs;
import history.HistoryItem;
import us.evveno.android.GraphActivity;
import us.evveno.android.StartActivity;
import us.evveno.android.calc.edu.R;
import util.AppState;
import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void free() {
        // commit writes synchronously, so the load that follows reads the cleared values.
        AppPrefs.getPreferences(app).edit().clear().commit();
        PreferenceUtils.load(AppPrefs.getPreferences(app));
    }

    /**
     * Collects the text of each expression item in order. The list's toString gives strings such
     * as "[x^3, 2x]" to compare against.
     */
    private static List<String> rows(GraphActivity a) {
        List<String> texts = new ArrayList<>();
        for (HistoryItem item : a.getExpression().getItems()) {
            texts.add(item.getText());
        }
        return texts;
    }

    private static String input(GraphActivity a) {
        return a.getInputView().getText().toString();
    }

    @Test
    public void graphLinkWithAModeOnAFirstStartShowsItsRow() {
        // A pro user's first start with the terms accepted: the link goes through StartActivity.
        AppState.launched = false;
        // The terms, status and verified values are committed before StartActivity is built, so
        // its setup reads them.
        AppPrefs.getPreferences(app).edit().putString("acceptedTerms", "1")
                .putString("status", "active").putBoolean("verified", true).commit();
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://evveno.us/graph?mode=3d&g={\"expr\":\"x*y\"}"))).setup();
        // StartActivity starts the graph screen through an intent. The shadow application hands
        // that intent back, and it is used to build the GraphActivity, so the link's data reaches
        // it the same way it would on a device.
        Intent graph = shadowOf(app).getNextStartedActivity();
        GraphActivity a = Robolectric.buildActivity(GraphActivity.class, graph).setup().get();
        // settle0 runs queued main-looper work so the formula from the link's g parameter is
        // loaded before the checks.
        GraphScreenTest.settle0();

        // mode=3d in the link selects the 3D graph title. The expr x*y becomes both the only row
        // and the input text.
        assertEquals(app.getString(R.string.graph3d_name), a.getTitle().toString());
        assertEquals("[x*y]", rows(a).toString());
        assertEquals("x*y", input(a));
    }

    @Test
    public void twoGraphWorkspacesKeepTheirItemsAcrossSwitches() {
        ActivityController<GraphActivity> c = Robolectric.buildActivity(GraphActivity.class,
                new Intent(app, GraphActivity.class).putExtra("mode", "graph2d")).setup();
        GraphActivity a = c.get();
        // A new graph2d workspace starts with "sin x" in its input.
        assertEquals("sin x", input(a));
        GraphScreenTest.type(a, "x^2");
        ViewGroup workspaces = a.findViewById(R.id.workspaceSwitchView);
        // Child 1 of the switch view is the second workspace, which starts with no rows.
        workspaces.getChildAt(1).performClick();
        assertEquals("[]", rows(a).toString());
        GraphScreenTest.type(a, "x^3");
        a.findViewById(R.id.fabAdd).performClick();
        GraphScreenTest.type(a, "2x");

        // Switching back restores each workspace's rows and its last input unchanged.
        workspaces.getChildAt(0).performClick();
        assertEquals("[x^2]", rows(a).toString());
        assertEquals("x^2", input(a));
        workspaces.getChildAt(1).performClick();
        assertEquals("[x^3, 2x]", rows(a).toString());
        assertEquals("2x", input(a));

        // The first activity is destroyed and a new one is built with no mode extra. It reopens
        // the last used workspace with its rows, and switching to child 0 still finds x^2, so both
        // workspaces' items outlast the activity.
        c.pause().stop().destroy();
        a = Robolectric.buildActivity(GraphActivity.class, new Intent(app, GraphActivity.class)).setup().get();
        assertEquals("[x^3, 2x]", rows(a).toString());
        ((ViewGroup) a.findViewById(R.id.workspaceSwitchView)).getChildAt(0).performClick();
        assertEquals("[x^2]", rows(a).toString());
    }
}
