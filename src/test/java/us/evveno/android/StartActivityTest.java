/*
 * Checks which activities StartActivity opens from the launcher intent by draining Robolectric's
 * queue of started activities into class names, in start order. Each test begins with
 * AppState.launched cleared, as in a new process. The stored acceptedTerms and lastActivity
 * preferences decide between a first start and a later one.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cb.AppPrefs;
import util.AppState;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // Without this reset, a flag left over from another test would make the start look like a
        // return to an already running app.
        AppState.launched = false;
    }

    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private void launch() {
        Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    @Test
    public void firstStartOpensTheCalculatorAndTheWizard() {
        launch();
        // With nothing stored, the setup wizard is queued before the calculator.
        assertEquals(Arrays.asList("us.evveno.android.setup.SetupActivity", CalcActivity.class.getName()), started());
    }

    @Test
    public void laterStartOpensTheLastScreen() {
        // With terms accepted and graph as the last screen, only GraphActivity opens: no wizard
        // and no calculator.
        AppPrefs.getPreferences(app).edit().putString("acceptedTerms", "1")
                .putString("lastActivity", "graph").commit();
        launch();
        assertEquals(Arrays.asList(GraphActivity.class.getName()), started());
    }
}
