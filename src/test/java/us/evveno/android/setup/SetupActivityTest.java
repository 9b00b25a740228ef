/*
 * Walks the setup wizard from the language step to the terms step and checks the values it stores
 * in workspace preferences 1. current idles the main looper and returns the fragment in
 * android.R.id.content, and click and pick act on that fragment's views. Picking a language starts
 * a new SetupActivity with EXTRA_STEP, which the test builds from the recorded intent.
 * Locale.setDefault is JVM-wide, so it is set back to US after the test.
 */
package us.evveno.android.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.Locale;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.setup.DegreesSetupFragment;
import app.setup.LocaleSetupFragment;
import app.setup.TermsSetupFragment;
import cb.AppPrefs;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private static Fragment current(SetupActivity a) {
        // Idling first commits pending fragment transactions, so a step change made by the
        // previous click is visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(SetupActivity a, int id) {
        current(a).requireView().findViewById(id).performClick();
    }

    private static void pick(SetupActivity a, int position) {
        ListView list = current(a).requireView().findViewById(R.id.list);
        // The position is passed both as position and as id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void wizardStoresAngleUnitAndAcceptedTerms() {
        Context context = RuntimeEnvironment.getApplication();
        // StartActivity starts the wizard with a plain intent.
        SetupActivity first = Robolectric.buildActivity(SetupActivity.class,
                new Intent(context, SetupActivity.class)).setup().get();
        assertTrue(current(first) instanceof LocaleSetupFragment);

        // Picking a language restarts the wizard on the angle step.
        pick(first, 2);
        Intent restart = shadowOf(first).getNextStartedActivity();
        // The -1 default makes a missing step extra fail instead of passing as step 0.
        assertEquals(1, restart.getIntExtra(SetupActivity.EXTRA_STEP, -1));
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, restart).setup();
        SetupActivity a = controller.get();
        assertTrue(current(a) instanceof DegreesSetupFragment);

        // Back and Next move between steps inside the restarted activity without starting another
        // one.
        click(a, R.id.backButton);
        assertTrue(current(a) instanceof LocaleSetupFragment);
        click(a, R.id.nextButton);
        assertTrue(current(a) instanceof DegreesSetupFragment);

        // Position 0 on the angle step must store "degrees" as trigMode.
        pick(a, 0);
        click(a, R.id.nextButton);   // to the keyboard step
        click(a, R.id.nextButton);   // to the examples
        click(a, R.id.nextButton);   // to the terms
        assertTrue(current(a) instanceof TermsSetupFragment);
        click(a, R.id.nextButton);
        // Next on the terms step ends the wizard by finishing the activity, after it has stored
        // acceptedTerms.
        assertTrue(a.isFinishing());

        SharedPreferences calc = AppPrefs.getWorkspacePreferences(context, 1);
        assertEquals("degrees", calc.getString("trigMode", null));
        assertNotNull(calc.getString("acceptedTerms", null));
        assertEquals("de", calc.getString("locale", null));
    }
}
