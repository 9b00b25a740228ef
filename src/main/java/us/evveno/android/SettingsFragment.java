/*
 * Builds a settings screen from the arguments it is given: "action" chooses the preference XML and
 * "categories" limits which top-level entries stay visible. onCreatePreferences runs first; it
 * picks the SharedPreferences file, which can be a per-workspace file for premium users, and then
 * loads the XML. onResume then adds screen-specific entries, tags the title with the workspace
 * number and drops entries not in the category list. The "theme" screen gets a menu whose reset
 * item puts every theme preference back to the current theme's style values, and color and number
 * preferences open their own dialogs.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import util.PreferenceUtils;


import java.util.Arrays;
import java.util.List;

import us.evveno.android.calc.edu.R;
import us.evveno.android.preference.ColorPreference;
import us.evveno.android.preference.NumberPickerPreference;

/**
 * Options menu, dialogs and reset all need the preference screen that onCreatePreferences builds.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
  private static final int FRAGMENT_REQUEST_CODE = 0;

  /**
   * Screen identifier taken from the "action" argument; null when no arguments were passed.
   */
  private String action;
  /**
   * Allowed top-level preference keys, or null to keep every entry.
   */
  private List categories;
  /**
   * Stays 0 unless workspace settings apply; 1 or more means a workspace was selected.
   */
  private int workspaceNumber;

  /**
   * Resets the calculator, 2D graph and table theme sections in turn: each style list goes to
   * "default" and each color comes from the matching style resource in the activity theme. A color
   * attribute the theme lacks gives 0. Every lookup is null-checked, so keys absent from the
   * loaded XML are skipped. Always returns true, which marks the menu item as handled.
   */
  private boolean resetTheme() {
    PreferenceManager prefManager = getPreferenceManager();
    PreferenceGroup group = prefManager.getPreferenceScreen();
    Resources.Theme theme = requireActivity().getTheme();
    ListPreference calcStylePref = group.findPreference("themeCalcStyle");
    if (null != calcStylePref) {
      calcStylePref.setValue("default");
    }
    // Each TypedArray is recycled before the next one is obtained, so only one is open at a time.
    TypedArray a = theme.obtainStyledAttributes(R.style.MathStyle, R.styleable.MathStyle);
    ColorPreference calcTextColorPref = group.findPreference("themeCalcTextColor");
    if (null != calcTextColorPref) {
      calcTextColorPref.setColor(a.getColor(R.styleable.MathStyle_mathTextColor, 0));
    }
    ColorPreference calcBackgroundColorPref = group.findPreference("themeCalcBackgroundColor");
    if (null != calcBackgroundColorPref) {
      calcBackgroundColorPref.setColor(a.getColor(R.styleable.MathStyle_mathBackgroundColor, 0));
    }
    TwoStatePreference calcGridOnPref = group.findPreference("themeCalcGridOn");
    if (null != calcGridOnPref) {
      calcGridOnPref.setChecked(true);
    }
    ColorPreference calcGridColorPref = group.findPreference("themeCalcGridColor");
    if (null != calcGridColorPref) {
      calcGridColorPref.setColor(a.getColor(R.styleable.MathStyle_mathGridColor, 0));
    }
    a.recycle();

    ListPreference graph2DStylePref = group.findPreference("themeGraph2DStyle");
    if (null != graph2DStylePref) {
      graph2DStylePref.setValue("default");
    }
    a = theme.obtainStyledAttributes(R.style.GraphStyle, R.styleable.GraphStyle);
    ColorPreference graph2DBackgroundColorPref = group.findPreference("themeGraph2DBackgroundColor");
    if (null != graph2DBackgroundColorPref) {
      graph2DBackgroundColorPref.setColor(a.getColor(R.styleable.GraphStyle_graphBackgroundColor, 0));
    }
    ColorPreference graph2DAxisColorPref = group.findPreference("themeGraph2DAxisColor");
    if (null != graph2DAxisColorPref) {
      graph2DAxisColorPref.setColor(a.getColor(R.styleable.GraphStyle_graphAxisColor, 0));
    }
    TwoStatePreference graph2DGridOnPref = group.findPreference("themeGraph2DGridOn");
    if (null != graph2DGridOnPref) {
      graph2DGridOnPref.setChecked(true);
    }
    // The graph color entry is turned off here, not given a color; the per-index colors are
    // removed from storage below.
    Preference graph2DGraphColorPref = group.findPreference("themeGraph2DGraphColor");
    if (null != graph2DGraphColorPref) {
      graph2DGraphColorPref.setEnabled(false);
    }
    a.recycle();

    // Goes straight to the stored values: keys "themeGraph2DGraphColor0" to
    // "themeGraph2DGraphColor9" are removed, with one apply at the end.
    SharedPreferences.Editor editor = prefManager.getSharedPreferences().edit();
    for (int i = 0; i < 10; i++)
      editor.remove("themeGraph2DGraphColor" + i);
    editor.apply();

    ListPreference tableStylePref = group.findPreference("themeTableStyle");
    if (null != tableStylePref) {
      tableStylePref.setValue("default");
    }
    a = theme.obtainStyledAttributes(R.style.TableStyle, R.styleable.TableStyle);
    ColorPreference tableTextColorPref = group.findPreference("themeTableTextColor");
    if (null != tableTextColorPref) {
      tableTextColorPref.setColor(a.getColor(R.styleable.TableStyle_tableTextColor, 0));
    }
    ColorPreference tableBackgroundColorPref = group.findPreference("themeTableBackgroundColor");
    if (null != tableBackgroundColorPref) {
      tableBackgroundColorPref.setColor(a.getColor(R.styleable.TableStyle_tableBackgroundColor, 0));
    }
    ColorPreference tableGridColorPref = group.findPreference("themeTableGridColor");
    if (null != tableGridColorPref) {
      tableGridColorPref.setColor(a.getColor(R.styleable.TableStyle_tableGridColor, 0));
    }
    ColorPreference tableRuleColorPref = group.findPreference("themeTableRuleColor");
    if (null != tableRuleColorPref) {
      tableRuleColorPref.setColor(a.getColor(R.styleable.TableStyle_tableRuleColor, 0));
    }
    a.recycle();
    return true;
  }

  /**
   * Only the "theme" screen adds items; this needs setHasOptionsMenu(true) from
   * onCreatePreferences.
   */
  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if ("theme".equals(action))
      inflater.inflate(R.menu.options_settings, menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menuNoAds:
      case R.id.menuPro:
        // Opens the upgrade flow unless both store upgrades are used and the user is premium; in
        // that case it falls through to the superclass.
        if (!PreferenceUtils.usesStoreUpgrade() || !PreferenceUtils.isPremium()) {
          UpgradeActivity.launchUpgrade(requireActivity());
          return true;
        }
        break;

      case R.id.menuReset:
        return resetTheme();

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs on every resume, so each step must be safe to repeat.
   */
  @Override
  public void onResume() {
    super.onResume();
    Activity activity = requireActivity();
    SettingsActivity.addPreferencesForScreen(action, getPreferenceManager(), activity);

    if (workspaceNumber > 0) {
      String title = activity.getTitle().toString();
      // The '#' check stops the suffix piling up on later resumes; workspace 2 gives "Settings #2"
      // once.
      if (-1 == title.indexOf('#')) {
        activity.setTitle(title + " #" + workspaceNumber);
      }
    }

    if (null != categories) {
      PreferenceGroup group = getPreferenceScreen();
      int count = group.getPreferenceCount();
      // Removing an entry moves the later ones down by one, so i and count both drop. Example:
      // with three entries, removing index 0 keeps the next check at index 0 and the loop ends
      // after two more checks.
      for (int i = 0; i < count; i++) {
        Preference p = group.getPreference(i);
        String key = p.getKey();
        if (!categories.contains(key)) {
          group.removePreference(p);
          i--;
          count--;
        }
      }
    }
  }

  /**
   * The order matters: the preferences file name must be set before setPreferencesFromResource, so
   * that the loaded entries read and write that file.
   */
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    Bundle extras = getArguments();
    if (null != extras) {
      action = extras.getString("action");
      if (extras.containsKey("categories"))
        categories = Arrays.asList(extras.getStringArray("categories"));
    }

    PreferenceManager prefManager = getPreferenceManager();
    prefManager.setSharedPreferencesName("calc");

    // Workspaces apply only to premium users on the "calc", "graph" and "calcRounding" screens
    // with "workspaceSettings" turned on. Workspace 3 uses the file "calc3", while workspace 1
    // keeps "calc" but still sets workspaceNumber for the title.
    if (PreferenceUtils.isPremium()) {
      if ("calc".equals(action) || "graph".equals(action) ||
          "calcRounding".equals(action)) {
        SharedPreferences prefs = prefManager.getSharedPreferences();
        boolean launchMode = prefs.getBoolean("workspaceSettings", false);
        if (launchMode) {
          workspaceNumber = prefs.getInt("workspace", 1);
          if (workspaceNumber > 1) {
            prefManager.setSharedPreferencesName("calc" + workspaceNumber);
          }
        }
      }
    }

    int preferencesResId = SettingsActivity.getSettingsXml(action);
    // Load the preferences from an XML resource
    setPreferencesFromResource(preferencesResId, rootKey);
    // A title sent with the intent (SettingsActivity puts it here) names the screen
    if (null != extras && extras.getInt("title") != 0)
      getPreferenceScreen().setTitle(extras.getInt("title"));

    // enable options menu
    setHasOptionsMenu(true);
  }

  /**
   * Color and number pickers need their own dialog classes; every other preference type goes to
   * the default handling.
   */
  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    PreferenceDialogFragmentCompat f = null;
    if (preference instanceof ColorPreference) {
      f = ColorPreference.ColorPickerDialog.newInstance(preference.getKey());
    } else if (preference instanceof NumberPickerPreference) {
      f = NumberPickerPreference.NumberPickerDialog.newInstance(preference.getKey());
    }

    if (null != f) {
      // The target fragment lets the library's dialog base class find the preference again from
      // the key it was given.
      f.setTargetFragment(this, SettingsFragment.FRAGMENT_REQUEST_CODE);
      f.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }

}
