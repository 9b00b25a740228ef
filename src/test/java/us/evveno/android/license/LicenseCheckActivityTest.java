/*
 * Launches the app the way the system does with a license check forced on, and follows the chain
 * of started activities. StartActivity runs first, then the calculator it starts, which in turn
 * opens LicenseCheckActivity. The test then waits for the check to report a result and checks the
 * stored status and the premium and ad-free flags. BuildFlags.forceLicenseCheck is static, so it
 * is reset after each test to keep it from reaching other tests in the same JVM.
 */
package us.evveno.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cb.AppPrefs;
import util.AppState;
import util.BuildFlags;
import util.PreferenceUtils;

import us.evveno.android.R;
import us.evveno.android.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noForcedCheck() {
        BuildFlags.forceLicenseCheck = false;
    }

    /** Starts the activity the last started intent names, the way the system would. */
    private Activity startNext() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started after the previous one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void dueCheckOpensAndTheServerRefuses() throws InterruptedException {
        SharedPreferences prefs = AppPrefs.getPreferences(app);
        // Sets the same acceptedTerms key that the setup wizard writes when it finishes.
        prefs.edit().putString("acceptedTerms", "1").commit();
        // Static app state is reset by hand, since the JVM keeps it between tests.
        AppState.launched = false;
        BuildFlags.forceLicenseCheck = true;
        Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        startNext(); // the calculator, which opens the check the start flagged
        Activity check = startNext();
        assertEquals(LicenseCheckActivity.class, check.getClass());
        // Opening the check must clear the pending flag that the start set.
        assertFalse(AppState.licenseCheckPending);

        View result = check.findViewById(R.id.licenseResult);
        // Waits at most 500 rounds of 10 ms for the result view, idling the main looper each time
        // so the result can be posted.
        for (int i = 0; i < 500 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.licenseChecking).getVisibility());
        TextView message = check.findViewById(R.id.licenseMessageText);
        assertEquals(check.getString(R.string.license_result, "NOT_LICENSED"), message.getText().toString());
        // The refusal is stored as the status NOT_LICENSED, no "lc" value is written, and neither
        // premium nor ad-free is granted.
        assertEquals("NOT_LICENSED", prefs.getString("lcStatus", null));
        assertNull(prefs.getString("lc", null));
        assertFalse(PreferenceUtils.isPremium());
        assertFalse(PreferenceUtils.isAdFree());
    }
}
