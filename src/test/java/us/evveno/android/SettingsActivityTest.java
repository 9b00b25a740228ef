/*
 * Drives SettingsActivity under Robolectric through the intents that open each preference screen,
 * and checks where changed values end up. Each test builds the activity from an intent whose
 * action names a screen, then idles the main looper so fragment transactions run. Preferences are
 * reached through the fragment in R.id.settings, and their dialogs through the DialogFragment
 * tagged by the androidx preference library. Values are read back from AppPrefs' shared store or a
 * workspace file. free() empties the shared store and reloads PreferenceUtils after every test, so
 * stored status and flags do not carry over.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cb.AppPrefs;
import util.PreferenceUtils;
import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return AppPrefs.getPreferences(context);
    }

    /**
     * setup() runs create through resume; the extra idle lets posted fragment commits finish
     * before the caller looks up the screen.
     */
    private static SettingsActivity start(Intent intent) {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private SettingsActivity start(String action) {
        return start(new Intent(context, SettingsActivity.class).setAction(action));
    }

    /**
     * Fragment transactions and dialog work posted to the main looper only run once it is idled
     * here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so a screen just reached by a click has replaced the old fragment. The cast
     * assumes R.id.settings always holds a PreferenceFragmentCompat.
     */
    private static PreferenceFragmentCompat screen(SettingsActivity a) {
        idle();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Clicking a dialog preference makes the fragment show a DialogFragment under the library's
     * fixed tag. requireDialog throws if the dialog does not exist yet, hence the idle before it.
     */
    private static AlertDialog openDialog(SettingsActivity a, String key) {
        screen(a).findPreference(key).performClick();
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) f.requireDialog();
    }

    /**
     * Presses the positive button, then idles, so value changes and summary updates posted by the
     * click have run before the asserts.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @After
    public void free() {
        // commit rather than apply, so the store is already empty when PreferenceUtils reads it on
        // the next line.
        prefs().edit().clear().commit();
        PreferenceUtils.load(prefs());
    }

    @Test
    public void everyScreenOpensWithItsPreferences() {
        // Each pair is an intent action and a preference key expected on that screen; a null
        // action opens the top screen.
        String[][] screens = {{null, "theme"}, {"general", "workspaceCount"}, {"calc", "groupingSeparator"},
                {"calcRounding", "roundingDecimal"}, {"graph", "graph3DStyle"}, {"theme", "themeTableRuleColor"},
                {"themeGraphColors", "themeGraph2DGraphColor9"}, {"about", "versionName"}};
        for (String[] s : screens) {
            // The action is the assert message, so a failure names the screen.
            assertNotNull(s[0], screen(start(s[0])).findPreference(s[1]));
        }
        // colours at their XML default are not stored
        assertFalse(prefs().contains("themeGraph2DGraphColor0"));
        // With the store cleared, the count summary shows 3 workspaces.
        assertEquals("3 workspaces", screen(start("general")).findPreference("workspaceCount").getSummary().toString());

        // The cast picks the String overload. Clicking theme on the top screen opens the theme
        // screen inside the same activity.
        SettingsActivity a = start((String) null);
        screen(a).findPreference("theme").performClick();
        assertNotNull(screen(a).findPreference("themeCalcStyle"));
    }

    @Test
    public void calcScreenStoresNumberFormatInWorkspaceFile() {
        // as CalcActivity's "more settings" item sends it
        Intent intent = new Intent(context, SettingsActivity.class).setAction("calc");
        // The title extra is a string resource id, and the activity shows that string as its
        // title.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.calculator_name);
        Bundle args = new Bundle();
        args.putString("action", "calc");
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        SettingsActivity a = start(intent);
        assertEquals(context.getString(R.string.calculator_name), a.getTitle().toString());

        AlertDialog d = openDialog(a, "numberFormat");
        // List position 3 is the scientific format. The choice is read back from workspace 1's
        // preferences, and the summary switches to the scientific text.
        d.getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("scientific", AppPrefs.getWorkspacePreferences(context, 1).getString("numberFormat", null));
        assertEquals(context.getString(R.string.number_format_scientific_summary),
                screen(a).findPreference("numberFormat").getSummary().toString());
    }

    @Test
    public void workspaceSettingsGoToTheWorkspaceFile() {
        // Status active, workspaceSettings true and workspace 2 make the calc screen edit the
        // second workspace, whose number appears in the title. load makes PreferenceUtils read
        // these values before the activity starts.
        prefs().edit().putString("status", "active").putBoolean("workspaceSettings", true).putInt("workspace", 2).commit();
        PreferenceUtils.load(prefs());
        SettingsActivity a = start("calc");
        assertTrue(a.getTitle().toString().endsWith(" #2"));
        AlertDialog d = openDialog(a, "trigMode");
        // Position 1 is degrees; the value goes to workspace 2's file, and the shared store gets
        // no trigMode key.
        d.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("degrees", AppPrefs.getWorkspacePreferences(context, 2).getString("trigMode", null));
        assertFalse(prefs().contains("trigMode"));
        // free() clears only the shared store, so the workspace file written here is emptied by
        // the test itself.
        context.getSharedPreferences("calc2", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void roundingOpensItsOwnScreen() {
        SettingsActivity a = start("calc");
        // Rounding is a nested screen: the click replaces the fragment and the title, and
        // onSupportNavigateUp brings back the calc screen.
        screen(a).findPreference("rounding").performClick();
        PreferenceFragmentCompat rounding = screen(a);
        assertNotNull(rounding.findPreference("roundingMode"));
        assertNull(rounding.findPreference("numberFormat"));
        assertEquals(context.getString(R.string.rounding_title), a.getTitle().toString());
        // An unset decimal count shows the off summary.
        assertEquals(context.getString(R.string.summary_off),
                rounding.findPreference("roundingDecimal").getSummary().toString());

        a.onSupportNavigateUp();
        assertNotNull(screen(a).findPreference("numberFormat"));
    }

    @Test
    public void graphScaleRefusesWhatDoesNotParse() {
        prefs().edit().putString("graphXScaleType", "fixed").commit();
        // as Graph2DFragment sends it: only the three 2D categories
        Intent intent = new Intent(context, SettingsActivity.class).setAction("graph");
        Bundle args = new Bundle();
        args.putString("action", "graph");
        // The categories argument limits the graph screen to these three, so the 3D style
        // preference is absent.
        args.putStringArray("categories", new String[]{"cartesian", "polar", "parametric"});
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        SettingsActivity a = start(intent);
        assertNull(screen(a).findPreference("graph3DStyle"));

        AlertDialog d = openDialog(a, "graphXScale");
        EditText edit = d.findViewById(android.R.id.edit);
        // The field checks its text as it changes and sets an error before OK is pressed. OK on
        // text that does not parse stores nothing, so the read falls back to its default of 1.
        edit.setText("abc");
        assertEquals("Invalid expression", edit.getError().toString());
        ok(d);
        assertEquals("1", prefs().getString("graphXScale", "1"));

        d = openDialog(a, "graphXScale");
        edit = d.findViewById(android.R.id.edit);
        // A parsable value clears the error, is stored as typed and becomes the summary.
        edit.setText("2");
        assertNull(edit.getError());
        ok(d);
        assertEquals("2", prefs().getString("graphXScale", null));
        assertEquals("2", screen(a).findPreference("graphXScale").getSummary().toString());
    }

    @Test
    public void pickedColourIsStoredAndThemeResetRestoresDefault() {
        prefs().edit().putString("status", "active").putString("themeCalcStyle", "custom").commit();
        PreferenceUtils.load(prefs());
        SettingsActivity a = start("theme");

        AlertDialog d = openDialog(a, "themeCalcTextColor");
        EditText code = d.findViewById(R.id.colorCode);
        // A code typed without # and in lower case is stored as "#FF8000": upper case with a
        // leading #.
        code.setText("ff8000");
        ok(d);
        assertEquals("#FF8000", prefs().getString("themeCalcTextColor", null));

        // Reset puts the style back to default in both the list preference and the store, and
        // writes the default text colour as a value rather than removing the key.
        shadowOf(a).clickMenuItem(R.id.menuReset);
        assertEquals("default", ((ListPreference) screen(a).findPreference("themeCalcStyle")).getValue());
        assertEquals("default", prefs().getString("themeCalcStyle", null));
        assertEquals("#000000", prefs().getString("themeCalcTextColor", null));
    }

    @Test
    public void fiveTapsOnLicenceNameOfferItsRemoval() {
        // A stored licence name and key; the about screen shows the name as its summary.
        prefs().edit().putString("lcName", "Ada").putString("lc", "key").commit();
        SettingsActivity a = start("about");
        PreferenceFragmentCompat about = screen(a);
        assertEquals("Ada", about.findPreference("lcName").getSummary().toString());
        // Four taps open no dialog. The fifth shows an alert whose OK removes both keys, sets
        // lcState to visible and drops the preference from the screen.
        for (int i = 0; i < 4; i++) {
            about.findPreference("lcName").performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        about.findPreference("lcName").performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ok(d);
        assertFalse(prefs().contains("lcName"));
        assertFalse(prefs().contains("lc"));
        assertEquals("visible", prefs().getString("lcState", null));
        assertNull(about.findPreference("lcName"));
    }

    @Test
    public void setActionStoresTheValue() {
        // The set action takes type, key and value as string extras; here the text "true" is
        // stored as a boolean, and the activity finishes.
        Intent intent = new Intent(context, SettingsActivity.class).setAction("set")
                .putExtra("type", "boolean").putExtra("key", "workspaceSettings").putExtra("value", "true");
        SettingsActivity a = start(intent);
        assertTrue(a.isFinishing());
        assertTrue(prefs().getBoolean("workspaceSettings", false));
    }
}
