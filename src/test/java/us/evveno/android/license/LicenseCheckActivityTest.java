package us.evveno.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cb.AppPrefs;
import util.AppState;
import util.PreferenceUtils;

import us.evveno.android.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckActivityTest {

    @Test
    public void dueCheckOpensAndTheServerRefuses() throws InterruptedException {
        AppState.licenseCheckPending = true;
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LicenseCheckActivity.startPending(screen);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LicenseCheckActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(AppState.licenseCheckPending);

        LicenseCheckActivity check = Robolectric.buildActivity(LicenseCheckActivity.class, intent).setup().get();
        View result = check.findViewById(R.id.licenseResult);
        for (int i = 0; i < 500 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.licenseChecking).getVisibility());
        TextView message = check.findViewById(R.id.licenseMessageText);
        assertEquals(check.getString(R.string.license_result, "NOT_LICENSED"), message.getText().toString());
        SharedPreferences prefs = AppPrefs.getPreferences(check);
        assertEquals("NOT_LICENSED", prefs.getString("lcStatus", null));
        assertNull(prefs.getString("lc", null));
        assertFalse(PreferenceUtils.isPremium());
        assertFalse(PreferenceUtils.isAdFree());
    }
}
