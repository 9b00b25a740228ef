package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class RateAppActivityTest {

    private static RateAppActivity open() {
        return Robolectric.buildActivity(RateAppActivity.class).setup().get();
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(days)));
    }

    @Test
    public void laterWaitsSevenDaysAndNeverStops() {
        RateAppActivity activity = open();
        SharedPreferences prefs = AppPrefs.getPreferences(activity);
        assertFalse(RateAppActivity.shouldShow(prefs));

        activity.findViewById(R.id.laterButton).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(RateAppActivity.shouldShow(prefs));

        // the state "later" stored 6 and 8 days ago
        prefs.edit().putString("rateState", "later" + daysAgo(6)).apply();
        assertFalse(RateAppActivity.shouldShow(prefs));
        prefs.edit().putString("rateState", "later" + daysAgo(8)).apply();
        assertTrue(RateAppActivity.shouldShow(prefs));

        open().findViewById(R.id.neverButton).performClick();
        assertTrue(prefs.getString("rateState", "").startsWith("never"));
        assertFalse(RateAppActivity.shouldShow(prefs));
    }

    @Test
    public void rateOpensTheStorePage() {
        RateAppActivity activity = open();
        activity.findViewById(R.id.okButton).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(AppPrefs.getPreferences(activity).getString("rateState", "").startsWith("click"));
        assertFalse(RateAppActivity.shouldShow(AppPrefs.getPreferences(activity)));
    }
}
