/*
 * Hosts the settings screens and supplies the static wiring their preferences need. onCreate does
 * one of two things: for an intent with action "set" it writes one typed value into the app
 * preferences and finishes, otherwise it places a SettingsFragment under R.id.settings, with
 * arguments carrying the intent action. The other half of that path is the set of static helpers.
 * getSettingsXml maps an action to a preference XML. addPreferencesForScreen then dispatches on
 * the same action to a per-screen method that fills summaries from the SharedPreferences and
 * installs change listeners, so it must run after that screen is set on the PreferenceManager. The
 * three theme sections share the apply*ThemeColors methods, which switch groups of color
 * preferences between saved custom colors and disabled style defaults. Graph range fields are
 * checked by parsing their text as an expression, both while typing and when the value is
 * committed.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import util.PreferenceUtils;
import common.ConfigurationUtils;
import util.AppState;
import cb.AppPrefs;
import util.Log2;


import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import sb.Value;
import sb.NumericValue;
import sb.NumericOps;

import expression.ExpressionParser;

import paging.GraphConstants;

import ub.NumberFormatter;

import settings.SettingsHelper;

import us.evveno.android.calc.edu.R;
import us.evveno.android.preference.ColorPreference;
import us.evveno.android.preference.NumberPickerPreference;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Intent action that names the screen. It stays null when the activity is started without an
     * action, which is when the generic settings title is used; "set" makes the activity a
     * one-shot preference writer.
     */
    private String action;

    /**
     * "dark" and "light" are fixed answers. "default" follows defaultConfig or the night-mode
     * configuration, so with defaultConfig true it is always dark. Any other value, such as
     * "custom", returns defaultConfig: the graph theme passes true, so a custom graph starts from
     * the dark style, while the calc and table themes pass false and start from the light one.
     */
    public static boolean isDarkTheme(String theme, Context context, boolean defaultConfig) {
        switch (theme) {
            case "dark":
                return true;
            case "light":
                return false;
            case "default":
                return defaultConfig || ConfigurationUtils.isNightMode(context.getResources().getConfiguration());
        }
        return defaultConfig;
    }

    /**
     * Each add*Watcher attaches an ExpressionTextWatcher to the dialog's EditText. The R, X and Y
     * scales and the T step require a value above zero.
     */
    public static void addRScaleWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, true));
    }

    public static void addTStepWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, true));
    }

    /**
     * T start and T end accept zero and negative values, so they pass positiveOnly false.
     */
    public static void addTStartWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, false));
    }

    public static void addTEndWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, false));
    }

    public static void addYScaleWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, true));
    }

    public static void addXScaleWatcher(EditText editText) {
        editText.addTextChangedListener(new ExpressionTextWatcher(editText, true));
    }

    /**
     * Asks for confirmation. Yes hands the same SharedPreferences, PreferenceManager and license
     * preference to onLicenseRemoved. No has a null listener and only dismisses the dialog.
     */
    @NonNull
    private static AlertDialog createLicenseDialog(
            @NonNull SharedPreferences sp,
            @NonNull Preference lcNamePref,
            @NonNull PreferenceManager pm,
            @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Remove license?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onLicenseRemoved(sp, pm, lcNamePref, dialog, which));
        builder.setNegativeButton(android.R.string.no, null);
        return builder.create();
    }

    /**
     * Shows a style default in a color preference. The preference is disabled and marked
     * non-persistent before the color is set. The disabled state is what apply*ThemeColors later
     * checks to decide whether the saved custom color has to be loaded again.
     */
    private static void setDefaultColor(@NonNull ColorPreference cp, @ColorInt int color) {
        cp.setEnabled(false);
        cp.setPersistent(false);
        cp.setColor(color);
    }

    /**
     * Enables the linked scale field only when the scale type is exactly "fixed". A null value or
     * any other string, such as "standard", disables it.
     */
    private static void setEnabledIfFixed(@NonNull Preference p, @Nullable Object newValue) {
        p.setEnabled("fixed".equals(newValue));
    }

    /**
     * Any action not listed, including the one used for the root screen, falls back to
     * R.xml.settings. The names here must match the branches in addPreferencesForScreen, or a
     * screen is inflated with no listeners or summaries.
     */
    static int getSettingsXml(@NonNull String action) {
        if ("general".equals(action)) {
            return R.xml.settings_general;
        } else if ("calc".equals(action)) {
            return R.xml.settings_calc;
        } else if ("calcRounding".equals(action)) {
            return R.xml.settings_calc_rounding;
        } else if ("graph".equals(action)) {
            return R.xml.settings_graph;
        } else if ("theme".equals(action)) {
            return R.xml.settings_theme;
        } else if ("themeGraphColors".equals(action)) {
            return R.xml.settings_theme_graph_colors;
        } else if ("about".equals(action)) {
            return R.xml.settings_about;
        } else {
            return R.xml.settings;
        }
    }

    /**
     * Updates the summary before the value is stored. Returning true lets the preference save
     * newValue; its toString is used, so a null value would fail here.
     */
    public static boolean onNumberFormatChanged(@NonNull Preference p, @Nullable Object newValue) {
        updateNumberFormatSummary(p, newValue.toString());
        return true;
    }

    /**
     * Same pattern as onNumberFormatChanged, for the angle-unit list.
     */
    public static boolean onAngleUnitChanged(@NonNull Preference p, @Nullable Object newValue) {
        updateAngleUnitSummary(p, newValue.toString());
        return true;
    }

    /**
     * Same pattern, for the complex-number display list.
     */
    public static boolean onComplexNumbersChanged(@NonNull Preference p, @Nullable Object newValue) {
        updateComplexNumbersSummary(p, newValue.toString());
        return true;
    }

    // Keeps the bottom inset as padding of the settings view and consumes the insets
    public static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        // Only the IME inset is read. The bottom padding is therefore zero while the keyboard is
        // hidden and equals the keyboard height while it shows. Left, top and right padding are
        // always reset to zero.
        view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Copies the inflated screen's title to the activity before the per-screen setup runs. An
     * action with no branch gets only the title.
     */
    static void addPreferencesForScreen(@NonNull String action, @NonNull PreferenceManager pm, @NonNull Activity activity) {
        SharedPreferences sp = pm.getSharedPreferences();
        Preference screen = pm.getPreferenceScreen();
        if (screen != null) {
            activity.setTitle(screen.getTitle());
        }
        if ("general".equals(action)) {
            addGeneralPreferences(sp, pm, activity);
        } else if ("calc".equals(action)) {
            addCalcPreferences(sp, pm, activity);
        } else if ("calcRounding".equals(action)) {
            addRoundingPreferences(sp, pm, activity);
        } else if ("graph".equals(action)) {
            addGraphPreferences(sp, pm, activity);
        } else if ("theme".equals(action)) {
            addThemePreferences(sp, pm, activity);
        } else if ("themeGraphColors".equals(action)) {
            addThemeGraphColorPreferences(pm);
        } else if ("about".equals(action)) {
            addAboutPreferences(sp, pm, activity);
        }
    }

    private static void addAboutPreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Context context) {
        // With no stored license name, the summary reflects the license state. When isPro is true,
        // a package name ending in "trial" wins over the rewarded state, and personal is the
        // fallback. When isPro is false, the free summary is shown.
        Preference lcNamePref = pm.findPreference("lcName");
        if (lcNamePref != null) {
            String lcName = sp.getString("lcName", null);
            if (lcName == null) {
                if (PreferenceUtils.isPro()) {
                    if (context.getPackageName().endsWith("trial")) {
                        lcNamePref.setSummary(R.string.license_summary_trial);
                    } else if (PreferenceUtils.isRewarded()) {
                        lcNamePref.setSummary(R.string.license_summary_reward);
                    } else {
                        lcNamePref.setSummary(R.string.license_summary_personal);
                    }
                } else {
                    lcNamePref.setSummary(R.string.license_summary_free);
                }
            } else {
                lcNamePref.setSummary(lcName);
                // From the fifth click on, offer to remove the license
                lcNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    // The click count lives in this listener instance, so it starts again from
                    // zero whenever the screen is rebuilt. Every click from the fifth on shows a
                    // new dialog.
                    int clicks;

                    @Override
                    public boolean onPreferenceClick(@NonNull Preference p) {
                        if (++clicks >= 5) {
                            createLicenseDialog(sp, lcNamePref, pm, context).show();
                        }
                        return true;
                    }
                });
            }
        }
        // Appends the build label to the version summary. The check for '(' keeps it from being
        // appended a second time when the screen is set up again. A non-empty label requires the
        // versionName preference to already have a summary.
        if (!TextUtils.isEmpty(AppState.buildLabel)) {
            Preference p = pm.findPreference("versionName");
            if (p != null) {
                String versionName = p.getSummary().toString();
                if (versionName.indexOf('(') == -1) {
                    p.setSummary(versionName + " (" + AppState.buildLabel + ")");
                }
            }
        }
    }

    private static void addCalcPreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Context context) {
        Preference p = pm.findPreference("trigMode");
        if (p != null) {
            p.setOnPreferenceChangeListener(SettingsActivity::onAngleUnitChanged);
            // The stored angle unit defaults to "radians" when the key is absent.
            updateAngleUnitSummary(p, sp.getString("trigMode", "radians"));
        }
        ListPreference lp = pm.findPreference("historySize");
        if (lp != null) {
            // Without PRO the history size is fixed: the list is disabled and shows "10". " [PRO]"
            // is added to the title only if the title does not already contain "PRO", so repeated
            // setup does not stack the marker.
            if (PreferenceUtils.isPro()) {
                lp.setOnPreferenceChangeListener(new SettingsHelper.ListSummaryListener(context, 0));
                lp.setSummary(SettingsHelper.getEntry(lp, sp.getString("historySize", "20")));
            } else {
                lp.setEnabled(false);
                lp.setSummary(Integer.toString(10));
                String summary = lp.getTitle().toString();
                if (!summary.contains("PRO")) {
                    lp.setTitle(summary + " [PRO]");
                }
            }
        }

        p = pm.findPreference("numberFormat");
        String numberFormat = sp.getString("numberFormat", "auto");
        // The rounding entry is looked up here but configured only after the format and
        // complex-number entries.
        Preference rp = pm.findPreference("rounding");
        if (p != null) {
            p.setOnPreferenceChangeListener(SettingsActivity::onNumberFormatChanged);
            updateNumberFormatSummary(p, numberFormat);
        }
        p = pm.findPreference("complexNumbers");
        String complexNumbers = sp.getString("complexNumbers", "auto");
        if (p != null) {
            p.setOnPreferenceChangeListener(SettingsActivity::onComplexNumbersChanged);
            updateComplexNumbersSummary(p, complexNumbers);
        }

        if (rp != null) {
            // Turns the rounding entry into a link that opens a nested SettingsFragment for the
            // "calcRounding" screen. Its summary shows the precision, or "off" when rounding is
            // disabled.
            setFragmentAction(rp, "calcRounding");
            updateRoundingSummary(rp, sp, context);
        }

        lp = pm.findPreference("groupingSeparator");
        if (lp != null) {
            // Finds the entry whose value equals NumberFormatter.dotSeparator and rewrites it in
            // place with a localized label and the value ".". When no entry has that value, i is
            // -1 and the arrays stay unchanged.
            int i = lp.findIndexOfValue(String.valueOf(NumberFormatter.dotSeparator));
            if (i != -1) {
                lp.getEntries()[i] = context.getString(R.string.grouping_separator_dot_option);
                lp.getEntryValues()[i] = ".";
            }
            lp.setOnPreferenceChangeListener(new SettingsHelper.ListSummaryListener(context, 0));
            // An absent key means an empty separator value, and its entry becomes the summary.
            lp.setSummary(SettingsHelper.getEntry(lp, sp.getString("groupingSeparator", "")));
        }
    }

    /**
     * Makes a click on p open SettingsFragment through the preference fragment mechanism. The
     * action is written into the bundle returned by getExtras, which becomes that fragment's
     * arguments.
     */
    private static void setFragmentAction(Preference p, String action) {
        p.setFragment("us.evveno.android.SettingsFragment");
        Bundle args = p.getExtras();
        args.putString("action", action);
    }

    private static void addGeneralPreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Activity activity) {
        ListPreference lp;
        lp = pm.findPreference("locale");
        if (lp != null) {
            // When a fixed locale is set, the language list is removed from the screen instead of
            // being filled with locales.
            if (TextUtils.isEmpty(AppState.fixedLocale)) {
                SettingsHelper.initLocales(lp);
                lp.setOnPreferenceChangeListener(new SettingsHelper.LocaleChangeListener(activity));
            } else {
                pm.getPreferenceScreen().removePreference(lp);
            }
        }

        PreferenceGroup category = pm.findPreference("workspace");
        // Without PRO the whole workspace category is disabled, and " [PRO]" is appended to its
        // title once, guarded by the "PRO" check.
        if (category != null && !PreferenceUtils.isPro()) {
            category.setEnabled(false);
            CharSequence categorySummary = category.getTitle();
            if (categorySummary != null && !categorySummary.toString().contains("PRO")) {
                category.setTitle(categorySummary + " [PRO]");
            }
        }

        Preference p = pm.findPreference("workspaceCount");
        if (p != null) {
            p.setOnPreferenceChangeListener(new SettingsHelper.FormatSummaryListener(
                    activity, R.string.workspace_count_summary));
            // The stored count defaults to "3" and is inserted into workspace_count_summary.
            // FormatSummaryListener keeps the summary current after a change.
            p.setSummary(activity.getString(
                    R.string.workspace_count_summary,
                    sp.getString("workspaceCount", "3")));
        }
    }

    private static void addGraphPreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Context context) {
        EditTextPreference etp;
        ListPreference lp;
        Preference p;

        // Each axis follows the same order. The scale field is looked up into etp first, because
        // the scale-type list just after it captures that same variable. Reordering these blocks
        // would link a type list to the wrong field. ExpressionSummaryListener refuses values that
        // don't parse, so the stored value and the summary stay unchanged.
        etp = pm.findPreference("graphXScale");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(true));
            etp.setSummary(sp.getString("graphXScale", "1"));
            etp.setOnBindEditTextListener(SettingsActivity::addXScaleWatcher);
        }
        lp = pm.findPreference("graphXScaleType");
        if (lp != null) {
            // Switching the scale type enables the field above only for "fixed". The stored type,
            // "standard" if absent, sets the initial enabled state the same way.
            lp.setOnPreferenceChangeListener(new ScaleTypeListener(etp));
            String value = sp.getString("graphXScaleType", "standard");
            lp.setSummary(SettingsHelper.getEntry(lp, value));
            setEnabledIfFixed(etp, value);
        }
        etp = pm.findPreference("graphYScale");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(true));
            etp.setSummary(sp.getString("graphYScale", "1"));
            etp.setOnBindEditTextListener(SettingsActivity::addYScaleWatcher);
        }
        lp = pm.findPreference("graphYScaleType");
        if (lp != null) {
            lp.setOnPreferenceChangeListener(new ScaleTypeListener(etp));
            String value = sp.getString("graphYScaleType", "standard");
            lp.setSummary(SettingsHelper.getEntry(lp, value));
            setEnabledIfFixed(etp, value);
        }
        etp = pm.findPreference("graphRScale");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(true));
            etp.setSummary(sp.getString("graphRScale", "1"));
            etp.setOnBindEditTextListener(SettingsActivity::addRScaleWatcher);
        }
        lp = pm.findPreference("graphRScaleType");
        if (lp != null) {
            lp.setOnPreferenceChangeListener(new ScaleTypeListener(etp));
            String value = sp.getString("graphRScaleType", "standard");
            lp.setSummary(SettingsHelper.getEntry(lp, value));
            setEnabledIfFixed(etp, value);
        }

        // Theta bounds are shown with a degree sign and have no expression check. Their defaults
        // are 0 and 360.
        p = pm.findPreference("graphThetaStart");
        if (p != null) {
            p.setOnPreferenceChangeListener(new DegreeSummaryListener());
            p.setSummary(sp.getString("graphThetaStart", "0") + "°");
        }
        p = pm.findPreference("graphThetaEnd");
        if (p != null) {
            p.setOnPreferenceChangeListener(new DegreeSummaryListener());
            p.setSummary(sp.getString("graphThetaEnd", "360") + "°");
        }
        // T start and T end use non-positive-tolerant listeners and watchers (defaults "0" and
        // "10"). T step below uses the positive-only ones.
        etp = pm.findPreference("graphTStart");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(false));
            etp.setSummary(sp.getString("graphTStart", "0"));
            etp.setOnBindEditTextListener(SettingsActivity::addTStartWatcher);
        }
        etp = pm.findPreference("graphTEnd");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(false));
            etp.setSummary(sp.getString("graphTEnd", "10"));
            etp.setOnBindEditTextListener(SettingsActivity::addTEndWatcher);
        }
        etp = pm.findPreference("graphTStep");
        if (etp != null) {
            etp.setOnPreferenceChangeListener(new ExpressionSummaryListener(true));
            etp.setSummary(sp.getString("graphTStep", "0"));
            etp.setOnBindEditTextListener(SettingsActivity::addTStepWatcher);
        }

        // The 3D style defaults to "mesh" when nothing is stored.
        lp = pm.findPreference("graph3DStyle");
        if (lp != null) {
            lp.setOnPreferenceChangeListener(new SettingsHelper.ListSummaryListener(context, 0));
            lp.setSummary(SettingsHelper.getEntry(lp, sp.getString("graph3DStyle", "mesh")));
        }
    }

    private static void addRoundingPreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Context context) {
        ListPreference lp = pm.findPreference("roundingMode");
        if (lp != null) {
            lp.setOnPreferenceChangeListener(new SettingsHelper.ListSummaryListener(context, 0));
            // The rounding mode defaults to "halfUp".
            lp.setSummary(SettingsHelper.getEntry(lp, sp.getString("roundingMode", "halfUp")));
        }
        Preference p;
        p = pm.findPreference("roundingPrecision");
        if (p != null) {
            p.setOnPreferenceChangeListener(new SettingsHelper.FormatSummaryListener(
                    context, R.string.rounding_precision_summary));
            p.setSummary(context.getString(
                    R.string.rounding_precision_summary,
                    sp.getString("roundingPrecision", "16")));
        }
        NumberPickerPreference npp = pm.findPreference("roundingDecimal");
        if (npp != null) {
            // The picker takes the value from AppPrefs rather than its own persisted state. The
            // summary built below matches what DigitsSummaryListener produces later: for example 4
            // gives rounding_digits_summary with "4".
            int value = AppPrefs.getRoundingDecimal(sp);
            npp.setValue(value);
            npp.setOnPreferenceChangeListener(new DigitsSummaryListener(context, R.string.rounding_digits_summary));
            // A value of 17 means decimal rounding is off
            if (value == 17) {
                npp.setSummary(R.string.summary_off);
            } else {
                npp.setSummary(context.getString(R.string.rounding_digits_summary, Integer.toString(value)));
            }
        }
    }

    private static void updateRoundingSummary(
            @NonNull Preference p,
            @NonNull SharedPreferences sp,
            @NonNull Context context) {
        // roundingEnabled defaults to false, so the link reads "off" until rounding is turned on.
        // After that it shows the precision (default "16"), not the decimal digits.
        if (sp.getBoolean("roundingEnabled", false)) {
            p.setSummary(context.getString(
                    R.string.rounding_precision_summary,
                    sp.getString("roundingPrecision", "16")));
        } else {
            p.setSummary(R.string.summary_off);
        }
    }

    private static void addThemeGraphColorPreferences(@NonNull PreferenceManager pm) {
        PreferenceGroup category = pm.getPreferenceScreen();
        // Numbers the graph color entries themeGraph2DGraphColor0 through 9 as " #1" through "
        // #10" (i + 1). The "#" check stops a second suffix when the screen is rebuilt. Keys that
        // aren't on the screen are skipped.
        for (int i = 0; i < 10; ++i) {
            ColorPreference cp = category.findPreference("themeGraph2DGraphColor" + i);
            if (cp != null) {
                String summary = cp.getTitle().toString();
                if (!summary.contains("#")) {
                    summary += " #" + (i + 1);
                    cp.setTitle(summary);
                    cp.setDialogTitle(summary);
                }
            }
        }
    }

    /**
     * Sets up three sections in the same order: look up the color preferences, force the default
     * style when not PRO, apply the colors for the current style, then install a listener that
     * reapplies them on change. themeCalcStyle, themeGraph2DStyle, themeTableStyle, the grid
     * toggles and the table colors are dereferenced without null checks, so the theme XML must
     * define them.
     */
    private static void addThemePreferences(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager pm,
            @NonNull Activity activity) {
        Preference p;
        ListPreference lp = pm.findPreference("theme");
        if (lp != null) {
            lp.setOnPreferenceChangeListener(new SettingsHelper.ThemeChangeListener());
        }
        ColorPreference cp = pm.findPreference("themeCalcTextColor");
        ColorPreference cp2 = pm.findPreference("themeCalcBackgroundColor");
        ColorPreference cp3 = pm.findPreference("themeCalcGridColor");
        lp = pm.findPreference("themeCalcStyle");
        // Without PRO the calc style is stored as "default" and locked, and the grid toggle is
        // disabled. This happens before applyCalcThemeColors reads lp.getValue(), so the colors
        // come from the default style.
        if (!PreferenceUtils.isPro()) {
            lp.setEnabled(false);
            lp.setValue("default");
            pm.findPreference("themeCalcGridOn").setEnabled(false);
        }
        applyCalcThemeColors(lp.getValue(), sp, cp, cp2, cp3, activity);
        // The lambda keeps the three color preferences, so each later change of the style recolors
        // the same objects.
        lp.setOnPreferenceChangeListener((preference, newValue) ->
                onCalcStyleChanged(sp, cp, cp2, cp3, activity, preference, newValue));
        ColorPreference graphBackground = pm.findPreference("themeGraph2DBackgroundColor");
        ColorPreference graphAxis = pm.findPreference("themeGraph2DAxisColor");
        // p links to the sub-screen of numbered graph colors. applyGraphThemeColors enables it
        // only for a custom style with PRO.
        p = pm.findPreference("themeGraph2DGraphColor");
        if (p != null) {
            setFragmentAction(p, "themeGraphColors");
        }

        lp = pm.findPreference("themeGraph2DStyle");
        // The style is read before a non-PRO "custom" value is reset to "default". The stale
        // "custom" string still reaches applyGraphThemeColors, whose custom branch also requires
        // PRO, so defaults are shown; with defaultConfig true they come from the dark graph style.
        // Unlike the calc and table lists, this list stays enabled without PRO.
        String style = lp.getValue();
        if (!PreferenceUtils.isPro()) {
            if ("custom".equals(style)) {
                lp.setValue("default");
            }
            pm.findPreference("themeGraph2DGridOn").setEnabled(false);
        }
        applyGraphThemeColors(style, sp, graphBackground, graphAxis, p, activity);
        lp.setOnPreferenceChangeListener((preference, newValue) ->
                onGraphStyleChanged(sp, graphBackground, graphAxis, p, activity, preference, newValue));

        ColorPreference tableText = pm.findPreference("themeTableTextColor");
        ColorPreference tableBackground = pm.findPreference("themeTableBackgroundColor");
        ColorPreference tableGrid = pm.findPreference("themeTableGridColor");
        // Numbers the table grid and rule colors " #1" and " #2", once each.
        String summary = tableGrid.getTitle().toString();
        if (!summary.contains("#")) {
            summary += " #1";
            tableGrid.setTitle(summary);
            tableGrid.setDialogTitle(summary);
        }
        ColorPreference tableRule = pm.findPreference("themeTableRuleColor");
        summary = tableRule.getTitle().toString();
        if (!summary.contains("#")) {
            summary += " #2";
            tableRule.setTitle(summary);
            tableRule.setDialogTitle(summary);
        }

        lp = pm.findPreference("themeTableStyle");
        // Without PRO the table style is stored as "default" and locked before its colors are
        // applied.
        if (!PreferenceUtils.isPro()) {
            lp.setEnabled(false);
            lp.setValue("default");
        }
        applyTableThemeColors(lp.getValue(), sp, tableText, tableBackground, tableGrid, tableRule, activity);
        lp.setOnPreferenceChangeListener((preference, newValue) ->
                onTableStyleChanged(sp, tableText, tableBackground, tableGrid, tableRule, activity, preference, newValue));
    }

    /**
     * A value outside the four known formats leaves the previous summary in place. The angle-unit
     * and complex-number helpers below behave the same way.
     */
    private static void updateNumberFormatSummary(@NonNull Preference p, @NonNull String numberFormat) {
        if ("auto".equals(numberFormat)) {
            p.setSummary(R.string.number_format_auto_option);
        } else if ("decimal".equals(numberFormat)) {
            p.setSummary(R.string.number_format_decimal_summary);
        } else if ("engineering".equals(numberFormat)) {
            p.setSummary(R.string.number_format_engineering_summary);
        } else if ("scientific".equals(numberFormat)) {
            p.setSummary(R.string.number_format_scientific_summary);
        }
    }

    private static void updateAngleUnitSummary(@NonNull Preference p, @NonNull String angleUnit) {
        if ("radians".equals(angleUnit)) {
            p.setSummary(R.string.degrees_radians_radians_summary);
        } else if ("degrees".equals(angleUnit)) {
            p.setSummary(R.string.degrees_radians_degrees_summary);
        }
    }

    private static void updateComplexNumbersSummary(@NonNull Preference p, @NonNull String complexNumbers) {
        if ("auto".equals(complexNumbers)) {
            p.setSummary(R.string.complex_numbers_auto_option);
        } else if ("rect".equals(complexNumbers)) {
            p.setSummary(R.string.complex_numbers_rectangular_option);
        } else if ("polar".equals(complexNumbers)) {
            p.setSummary(R.string.complex_numbers_polar_option);
        }
    }

    private static void applyCalcThemeColors(
            @NonNull String style,
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull ColorPreference cp3,
            @NonNull Context context) {
        // defaultConfig is false, so "custom" and any unknown style take their defaults from
        // MathStyle_Light.
        int theme = isDarkTheme(style, context, false) ? R.style.MathStyle_Dark : R.style.MathStyle_Light;
        TypedArray a = context.getTheme().obtainStyledAttributes(theme, R.styleable.MathStyle);
        // The custom branch only touches preferences that are still disabled, meaning they last
        // showed a default. Each one becomes persistent and gets its saved hex string through
        // Color.parseColor, or the style default if nothing is saved. Preferences that are already
        // enabled keep what the user picked. A saved string that Color.parseColor cannot read
        // throws IllegalArgumentException.
        if ("custom".equals(style) && PreferenceUtils.isPro()) {
            if (!cp1.isEnabled()) {
                cp1.setEnabled(true);
                cp1.setPersistent(true);
                String textColor = sp.getString("themeCalcTextColor", null);
                if (textColor != null) {
                    cp1.setColor(Color.parseColor(textColor));
                } else {
                    // getColor returns 0, fully transparent, when the style lacks the attribute.
                    cp1.setColor(a.getColor(R.styleable.MathStyle_mathTextColor, 0));
                }
            }
            if (!cp2.isEnabled()) {
                cp2.setEnabled(true);
                cp2.setPersistent(true);
                String textColor = sp.getString("themeCalcBackgroundColor", null);
                if (textColor != null) {
                    cp2.setColor(Color.parseColor(textColor));
                } else {
                    cp2.setColor(a.getColor(R.styleable.MathStyle_mathBackgroundColor, 0));
                }
            }
            if (!cp3.isEnabled()) {
                cp3.setEnabled(true);
                cp3.setPersistent(true);
                String textColor = sp.getString("themeCalcGridColor", null);
                if (textColor != null) {
                    cp3.setColor(Color.parseColor(textColor));
                } else {
                    cp3.setColor(a.getColor(R.styleable.MathStyle_mathGridColor, 0));
                }
            }
        } else {
            setDefaultColor(cp1, a.getColor(R.styleable.MathStyle_mathTextColor, 0));
            setDefaultColor(cp2, a.getColor(R.styleable.MathStyle_mathBackgroundColor, 0));
            setDefaultColor(cp3, a.getColor(R.styleable.MathStyle_mathGridColor, 0));
        }
        // The TypedArray is recycled only after all three lookups; it must not be read after this
        // line.
        a.recycle();
    }

    private static void applyGraphThemeColors(
            @NonNull String style,
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull Preference p,
            @NonNull Context context) {
        // Graph styles pass defaultConfig true. "custom", an unknown value, and "default" all
        // resolve to GraphStyle_Dark. Only "light" selects GraphStyle_Light.
        int theme = isDarkTheme(style, context, true) ? R.style.GraphStyle_Dark : R.style.GraphStyle_Light;
        TypedArray a = context.getTheme().obtainStyledAttributes(theme, R.styleable.GraphStyle);
        if ("custom".equals(style) && PreferenceUtils.isPro()) {
            if (!cp1.isEnabled()) {
                cp1.setEnabled(true);
                cp1.setPersistent(true);
                String text = sp.getString("themeGraph2DBackgroundColor", null);
                if (text != null) {
                    cp1.setColor(Color.parseColor(text));
                } else {
                    cp1.setColor(a.getColor(R.styleable.GraphStyle_graphBackgroundColor, 0));
                }
            }
            if (!cp2.isEnabled()) {
                cp2.setEnabled(true);
                cp2.setPersistent(true);
                String text = sp.getString("themeGraph2DAxisColor", null);
                if (text != null) {
                    cp2.setColor(Color.parseColor(text));
                } else {
                    cp2.setColor(a.getColor(R.styleable.GraphStyle_graphAxisColor, 0));
                }
            }
            // The numbered graph color link is enabled only in the custom branch and disabled in
            // the other, so it follows the style on every change.
            p.setEnabled(true);
        } else {
            setDefaultColor(cp1, a.getColor(R.styleable.GraphStyle_graphBackgroundColor, 0));
            setDefaultColor(cp2, a.getColor(R.styleable.GraphStyle_graphAxisColor, 0));
            p.setEnabled(false);
        }
        a.recycle();
    }

    private static void applyTableThemeColors(
            @NonNull String style,
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull ColorPreference cp3,
            @NonNull ColorPreference cp4,
            @NonNull Context context) {
        // Same scheme as the calc colors, with four table colors and the light style as fallback.
        int theme = isDarkTheme(style, context, false) ? R.style.TableStyle_Dark : R.style.TableStyle_Light;
        TypedArray a = context.getTheme().obtainStyledAttributes(theme, R.styleable.TableStyle);
        if ("custom".equals(style) && PreferenceUtils.isPro()) {
            if (!cp1.isEnabled()) {
                cp1.setEnabled(true);
                cp1.setPersistent(true);
                String text = sp.getString("themeTableTextColor", null);
                if (text != null) {
                    cp1.setColor(Color.parseColor(text));
                } else {
                    cp1.setColor(a.getColor(R.styleable.TableStyle_tableTextColor, 0));
                }
            }
            if (!cp2.isEnabled()) {
                cp2.setEnabled(true);
                cp2.setPersistent(true);
                String text = sp.getString("themeTableBackgroundColor", null);
                if (text != null) {
                    cp2.setColor(Color.parseColor(text));
                } else {
                    cp2.setColor(a.getColor(R.styleable.TableStyle_tableBackgroundColor, 0));
                }
            }
            if (!cp3.isEnabled()) {
                cp3.setEnabled(true);
                cp3.setPersistent(true);
                String text = sp.getString("themeTableGridColor", null);
                if (text != null) {
                    cp3.setColor(Color.parseColor(text));
                } else {
                    cp3.setColor(a.getColor(R.styleable.TableStyle_tableGridColor, 0));
                }
            }
            if (!cp4.isEnabled()) {
                cp4.setEnabled(true);
                cp4.setPersistent(true);
                String text = sp.getString("themeTableRuleColor", null);
                if (text != null) {
                    cp4.setColor(Color.parseColor(text));
                } else {
                    cp4.setColor(a.getColor(R.styleable.TableStyle_tableRuleColor, 0));
                }
            }
        } else {
            setDefaultColor(cp1, a.getColor(R.styleable.TableStyle_tableTextColor, 0));
            setDefaultColor(cp2, a.getColor(R.styleable.TableStyle_tableBackgroundColor, 0));
            setDefaultColor(cp3, a.getColor(R.styleable.TableStyle_tableGridColor, 0));
            setDefaultColor(cp4, a.getColor(R.styleable.TableStyle_tableRuleColor, 0));
        }
        a.recycle();
    }

    /**
     * The list value is cast to String, which holds because ListPreference values are strings. The
     * colors are applied first, and returning true lets the new style be stored. The graph and
     * table handlers below follow the same pattern.
     */
    public static boolean onCalcStyleChanged(
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull ColorPreference cp3,
            @NonNull Activity activity,
            @NonNull Preference p2,
            @NonNull Object newValue) {
        applyCalcThemeColors(
                (String) newValue,
                sp, cp1, cp2, cp3,
                activity);
        return true;
    }

    public static boolean onGraphStyleChanged(
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull Preference p,
            @NonNull Activity activity,
            @NonNull Preference p3,
            @NonNull Object newValue) {
        applyGraphThemeColors(
                (String) newValue,
                sp, cp1, cp2, p,
                activity);
        return true;
    }

    public static boolean onTableStyleChanged(
            @NonNull SharedPreferences sp,
            @NonNull ColorPreference cp1,
            @NonNull ColorPreference cp2,
            @NonNull ColorPreference cp3,
            @NonNull ColorPreference cp4,
            @NonNull Activity activity,
            @NonNull Preference p2,
            @NonNull Object newValue) {
        applyTableThemeColors(
                (String) newValue,
                sp, cp1, cp2, cp3, cp4,
                activity);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Nested screens opened through setFragmentAction are on the back stack. Up pops one of
        // them first and falls back to the default up navigation only when nothing was popped.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window draws behind the system bars. The inset listener set below pads the settings
        // view for the keyboard.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View settingsView = findViewById(R.id.settings);
        ViewCompat.setOnApplyWindowInsetsListener(settingsView, SettingsActivity::applyBottomInset);

        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            // Writes one preference from the extras. type "boolean", "int", "long" or "float"
            // selects the parser, and anything else is stored as a string; for example type "int"
            // with value "12" stores the integer 12. Boolean.parseBoolean gives false for anything
            // but "true" in any case. Integer, Long and Float parsing throw NumberFormatException
            // out of onCreate when the text doesn't parse. A null value writes nothing.
            if ("set".equals(action)) {
                String type = intent.getStringExtra("type");
                String key = intent.getStringExtra("key");
                String value = intent.getStringExtra("value");
                Log2.d(TAG, "set type=" + type + " key=" + key + " value=" + value);
                if (value != null) {
                    AppPrefs.setPreferencesName(getResources().getString(R.string.preferences));
                    SharedPreferences preferences = AppPrefs.getPreferences(this);
                    SharedPreferences.Editor editor = preferences.edit();
                    if ("boolean".equals(type)) {
                        editor.putBoolean(key, Boolean.parseBoolean(value));
                    } else if ("int".equals(type)) {
                        editor.putInt(key, Integer.parseInt(value));
                    } else if ("long".equals(type)) {
                        editor.putLong(key, Long.parseLong(value));
                    } else if ("float".equals(type)) {
                        editor.putFloat(key, Float.parseFloat(value));
                    } else {
                        editor.putString(key, value);
                    }
                    // apply writes asynchronously, so the activity can finish without waiting for
                    // the disk.
                    editor.apply();
                }
                // finish only schedules closing: the code below still runs and still adds a
                // SettingsFragment for the "set" action.
                finish();
            }
        }

        if (action == null) {
            setTitle(R.string.settings_name);
        }
        // On recreation the fragment manager restores the existing fragment. Adding a new one only
        // when there is no saved state avoids a second fragment over the first.
        if (savedInstanceState == null) {
            Fragment f = new SettingsFragment();
            // The calculator and the graphs send the fragment's arguments (action, categories)
            // and a title the way PreferenceActivity takes them
            Bundle b = intent == null ? null : intent.getBundleExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS);
            // Without an arguments bundle from the intent, the fragment gets one holding only the
            // action, which may be null.
            if (b == null) {
                b = new Bundle();
                b.putString("action", action);
            }
            if (intent != null && intent.hasExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE)) {
                // The title is passed on as an int extra, read with 0 as the fallback.
                b.putInt("title", intent.getIntExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, 0));
            }
            f.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, f).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up from the toolbar pops a nested screen if there is one. Only when onSupportNavigateUp
        // reports nothing handled does the activity finish.
        if (item.getItemId() == android.R.id.home) {
            if (!onSupportNavigateUp()) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Commit-time check for the expression fields. It uses the same parser test as the typing
     * watcher, so a value shown as valid while typing is accepted on save.
     */
    private static class ExpressionSummaryListener implements Preference.OnPreferenceChangeListener {
        private final boolean positiveOnly;

        private ExpressionSummaryListener(boolean positiveOnly) {
            this.positiveOnly = positiveOnly;
        }

        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, @NonNull Object newValue) {
            String input = newValue.toString();
            if (ExpressionTextWatcher.isAcceptableExpression(input, positiveOnly)) {
                preference.setSummary(input);
                return true;
            } else {
                // Returning false keeps the old stored value and the old summary.
                return false;
            }
        }
    }

    /**
     * Summary listener for the decimal-digits picker. "17" is shown as off. Any other value is
     * inserted into resId when resId is positive, for example 5 gives getString(resId, "5"), or
     * shown bare when resId is 0.
     */
    private static class DigitsSummaryListener implements Preference.OnPreferenceChangeListener {
        private final int resId;
        private final Context context;

        DigitsSummaryListener(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, @NonNull Object newValue) {
            if ("17".equals(newValue.toString())) {
                preference.setSummary(R.string.summary_off);
            } else {
                String s = newValue.toString();
                if (resId > 0) {
                    s = context.getString(resId, s);
                }
                preference.setSummary(s);
            }
            return true;
        }
    }

    private static class DegreeSummaryListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, @NonNull Object newValue) {
            // The degree sign is added only to the summary; the stored value is the text as
            // entered.
            preference.setSummary(newValue.toString() + "°");
            return true;
        }
    }

    /**
     * Validates an expression field on every edit. The constructor replaces any input filters on
     * the EditText with a 10-character limit and clears an earlier error before checking the text
     * already in the field.
     */
    private static class ExpressionTextWatcher implements TextWatcher {
        private final EditText editText;
        private final boolean positiveOnly;

        ExpressionTextWatcher(EditText editText, boolean positiveOnly) {
            this.editText = editText;
            this.positiveOnly = positiveOnly;

            // Apply an input filter to limit the length of the input
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

            // Clear any existing error message
            editText.setError(null);

            // Initial check to show error if the default text is invalid
            showErrorIfInvalid(editText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Only afterTextChanged does work; the two other callbacks are required by TextWatcher
            // and left empty.
            showErrorIfInvalid(editable.toString());
        }

        private void showErrorIfInvalid(String text) {
            if (!isAcceptableExpression(text, positiveOnly)) {
                // An error is set only when the text is invalid; this watcher never clears it.
                editText.setError("Invalid expression");
            }
        }

        /**
         * A new GraphConstants and ExpressionParser are built on each call, which happens on every
         * keystroke. The text is accepted only when it parses to a NumericValue and, if
         * positiveOnly, converts to a double above zero. Zero and negative values fail the
         * positive check, and NaN fails too because every comparison with NaN is false. Without
         * positiveOnly, any numeric result passes.
         */
        private static boolean isAcceptableExpression(String text, boolean positiveOnly) {
            GraphConstants constants = new GraphConstants();
            ExpressionParser parser = new ExpressionParser(constants);
            Value exp = parser.parse(text);
            return exp instanceof NumericValue
                    && (NumericOps.toDouble(exp) > 0 || !positiveOnly);
        }
    }

    /**
     * Handler for a scale-type list. It shows the chosen entry as the summary and enables or
     * disables the linked scale field. The linked field may be null, and then only the summary
     * changes. p must be a ListPreference because of the cast.
     */
    private static class ScaleTypeListener implements Preference.OnPreferenceChangeListener {
        private final Preference linkedPreference;

        ScaleTypeListener(Preference linkedPreference) {
            this.linkedPreference = linkedPreference;
        }

        @Override
        public boolean onPreferenceChange(@NonNull Preference p, @Nullable Object newValue) {
            p.setSummary(SettingsHelper.getEntry((ListPreference) p, newValue.toString()));

            if (linkedPreference != null){
                setEnabledIfFixed(linkedPreference, newValue);
            }
            return true;
        }
    }

    /**
     * Deletes the stored license name and its two related keys in one asynchronous apply, then
     * sets the license state to "visible" through AppPrefs. The license entry is removed from the
     * root of the current screen, so it disappears without rebuilding the screen. The dialog and
     * button arguments exist only to fit the click-listener lambda.
     */
    public static void onLicenseRemoved(
            @NonNull SharedPreferences sp,
            @NonNull PreferenceManager mgr,
            @NonNull Preference lcNamePref,
            @NonNull DialogInterface dialogInterface,
            int which) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("lcName");
        editor.remove("lc");
        editor.remove("lcManager");
        editor.apply();
        AppPrefs.setLicenseState(sp, "visible");
        PreferenceGroup bcp = mgr.getPreferenceScreen();
        bcp.removePreference(lcNamePref);
    }
}
