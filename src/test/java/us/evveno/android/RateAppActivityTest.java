package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cb.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppState;

@RunWith(RobolectricTestRunner.class)
public class RateAppActivityTest {

    private static RateAppActivity open() {
        return Robolectric.buildActivity(RateAppActivity.class).setup().get();
    }

    /** Starts the app as the launcher does; true when the start opens the rate screen. */
    private static boolean startPrompts() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.launched = false;
        Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        boolean prompt = false;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            prompt |= i.getComponent().getClassName().equals(RateAppActivity.class.getName());
        }
        return prompt;
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void laterWaitsSevenDaysAndNeverStops() {
        RateAppActivity activity = open();
        SharedPreferences prefs = AppPrefs.getPreferences(activity);
        activity.findViewById(R.id.laterButton).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(startPrompts());

        // the state "later" stored 6 and 8 days ago
        prefs.edit().putString("rateState", "later" + daysAgo(6)).apply();
        assertFalse(startPrompts());
        prefs.edit().putString("rateState", "later" + daysAgo(8)).apply();
        assertTrue(startPrompts());

        open().findViewById(R.id.neverButton).performClick();
        assertTrue(prefs.getString("rateState", "").startsWith("never"));
        assertFalse(startPrompts());
    }

    @Test
    public void rateFromTheMenuOpensTheStorePage() {
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        shadowOf(calc).clickMenuItem(R.id.menuRate);

        Intent store = shadowOf(calc).getNextStartedActivity();
        assertEquals("market://details?id=" + calc.getPackageName(), store.getDataString());
        assertTrue(AppPrefs.getPreferences(calc).getString("rateState", "").startsWith("click"));
        assertFalse(RateAppActivity.shouldShow(AppPrefs.getPreferences(calc)));
    }
}
