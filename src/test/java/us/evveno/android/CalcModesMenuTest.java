/*
 * Checks that trig and number modes changed while the calculator is stopped are picked up when it
 * comes back. The row is re-evaluated, and the menu titles follow the new modes.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cb.AppPrefs;
import sa.CalcState;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
public class CalcModesMenuTest {

    /** Modes changed on the settings screen show on the menu once the calculator is back. */
    @Test
    public void menuShowsTheModesSetInSettings() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<CalcActivity> controller = Robolectric
                .buildActivity(CalcActivity.class, new Intent(context, CalcActivity.class)).setup();
        CalcActivity a = controller.get();
        ((EditText) a.findViewById(R.id.exprText)).setText("sin(90)");
        shadowOf(a).clickMenuItem(R.id.menuCalcMore);
        // The preferences are edited between stop and restart, while the activity is not in the
        // foreground.
        controller.pause().stop();
        AppPrefs.getWorkspacePreferences(a, 1).edit()
                .putString("trigMode", "degrees").putString("numberFormat", "scientific").commit();
        // The restart must reread workspace 1's preferences, and the idle lets the re-evaluation
        // post its result.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // In degrees, sin(90) is exactly 1.
        assertEquals("1", new ViewModelProvider(a).get(CalcState.class).getItems().getValue().get(0).result);
        Menu menu = shadowOf(a).getOptionsMenu();
        // The menu titles name the current modes and come from the string resources.
        assertEquals(a.getString(R.string.deg_menu), menu.findItem(R.id.menuTrigMode).getTitle().toString());
        assertEquals(a.getString(R.string.sci_menu), menu.findItem(R.id.menuNumberMode).getTitle().toString());
    }
}
