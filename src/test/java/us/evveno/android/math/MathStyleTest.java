/*
 * Picks the dark calculator style through the real settings UI, then draws the calculator's
 * MathView into a bitmap and checks sampled pixels. The steps are: open settings with action
 * "theme", click the themeCalcStyle preference, choose item 1 in its list dialog, then build a
 * CalcActivity that must read the chosen style. Preferences are cleared after each test and passed
 * again to PreferenceUtils.load, so the next test starts from empty settings.
 */
package us.evveno.android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cb.AppPrefs;
import util.PreferenceUtils;
import us.evveno.android.CalcActivity;
import us.evveno.android.SettingsActivity;
import us.evveno.android.calc.edu.R;

/**
 * Native graphics mode makes Canvas drawing write real pixels into the bitmap, which the pixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathStyleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void free() {
        AppPrefs.getPreferences(context).edit().clear().commit();
        PreferenceUtils.load(AppPrefs.getPreferences(context));
    }

    @Test
    public void darkStylePaintsTheMathViewDark() {
        // The value is committed and then passed to PreferenceUtils.load, the same two steps the
        // teardown uses to reset.
        AppPrefs.getPreferences(context).edit().putString("status", "active").commit();
        PreferenceUtils.load(AppPrefs.getPreferences(context));
        // Settings › Theme › Calculator style › Dark
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).setAction("theme")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings))
                .findPreference("themeCalcStyle").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // PreferenceFragmentCompat shows its preference dialogs as a DialogFragment under this
        // tag, and requireDialog fails the test if none is showing.
        AlertDialog d = (AlertDialog) ((DialogFragment) s.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).requireDialog();
        d.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        CalcActivity a = Robolectric.buildActivity(CalcActivity.class, new Intent(context, CalcActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MathView view = a.findViewById(R.id.mathView);
        // The chosen list item must map to the MathStyle_Dark style resource before any pixels are
        // checked.
        assertEquals(R.style.MathStyle_Dark, view.getMathStyle());
        // taller than the space the keyboard leaves, to show the background below the rows
        view.layout(0, 0, view.getWidth(), 400);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // the selected row's mark with its text, the background below the rows
        assertEquals(0xFF303840, b.getPixel(0, 0));
        assertEquals(0xFF202020, b.getPixel(0, view.getHeight() - 1));
        boolean text = false;
        // Scans every pixel for at least one that exactly matches the expected text color.
        for (int y = 0; y < view.getHeight(); y++) {
            for (int x = 0; x < view.getWidth(); x++) {
                text |= b.getPixel(x, y) == 0xFFF0F0F0;
            }
        }
        assertTrue(text);
    }
}
