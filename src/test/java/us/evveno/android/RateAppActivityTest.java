/*
 * Tests the rate-the-app prompt through RateAppActivity's buttons and the calculator menu,
 * counting how often a simulated launcher start opens the rate screen. Each counted start clears
 * AppState.launched, builds StartActivity from the launch intent, then drains the queue of started
 * activities. CalcActivity is built when it appears, so the screens it opens join the same count.
 * Stored rateState values drive the expected counts: "later" followed by a date, and the "never"
 * and "click" prefixes.
 */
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

    /** Starts the app as the launcher does, and the calculator it opens; the rate screens opened. */
    private static int startPrompts() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before every build, so each call counts as a new process start.
        AppState.launched = false;
        Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        int prompts = 0;
        // The queue is drained one intent at a time; building CalcActivity inside the loop queues
        // its own starts, and the same pass then picks them up.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            prompts += i.getComponent().getClassName().equals(RateAppActivity.class.getName()) ? 1 : 0;
            if (i.getComponent().getClassName().equals(CalcActivity.class.getName())) {
                Robolectric.buildActivity(CalcActivity.class, i).setup();
            }
        }
        return prompts;
    }

    /**
     * Formats the calendar date the given number of days before now as yyyy-MM-dd in Locale.US,
     * the form that follows "later" in rateState.
     */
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
        // Right after Later, the next start opens no prompt.
        assertEquals(0, startPrompts());

        // the state "later" stored 6 and 8 days ago
        prefs.edit().putString("rateState", "later" + daysAgo(6)).apply();
        assertEquals(0, startPrompts());
        prefs.edit().putString("rateState", "later" + daysAgo(8)).apply();
        // Eight days is past the seven-day wait, so exactly one prompt opens; six days opened
        // none.
        assertEquals(1, startPrompts());

        open().findViewById(R.id.neverButton).performClick();
        // Never rewrites rateState with a "never" prefix, and later starts stay at zero prompts.
        assertTrue(prefs.getString("rateState", "").startsWith("never"));
        assertEquals(0, startPrompts());
    }

    @Test
    public void fifthStartOpensTheRateScreenOnce() {
        // Starts one to four open no prompt and the fifth opens exactly one. This relies on each
        // Robolectric test beginning with an empty preference store.
        for (int start = 1; start < 5; start++) {
            assertEquals(0, startPrompts());
        }
        assertEquals(1, startPrompts());
    }

    @Test
    public void rateFromTheMenuOpensTheStorePage() {
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        // Rating from the menu starts a market details view for this package and stores a "click"
        // state, after which shouldShow returns false.
        shadowOf(calc).clickMenuItem(R.id.menuRate);

        Intent store = shadowOf(calc).getNextStartedActivity();
        assertEquals("market://details?id=" + calc.getPackageName(), store.getDataString());
        assertTrue(AppPrefs.getPreferences(calc).getString("rateState", "").startsWith("click"));
        assertFalse(RateAppActivity.shouldShow(AppPrefs.getPreferences(calc)));
    }
}
