/*
 * Picks which SharedPreferences file a caller reads, and reads and writes single keys in it. The
 * main file's name is read once from a string resource and cached in a static field. Workspace
 * files are named by adding the workspace number to that cached name. The many getters are aliases
 * that all end in getPreferences, so the name is resolved on first use unless setPreferencesName
 * ran earlier. The key helpers take a SharedPreferences object and write with apply(), which
 * updates memory at once and writes to disk in the background.
 */
package cb;

import android.content.Context;
import android.content.SharedPreferences;

import paging.GraphConstants;
import util.PreferenceUtils;

import us.evveno.android.calc.edu.R;

/**
 * The app's preference files: one main file, named by R.string.preferences, and per-workspace
 * files named as SettingsFragment names them ("calc" for workspace 1, "calc" plus the number for
 * workspace 2 and above when premium workspace settings are on).
 */
public class AppPrefs {

    /**
     * Shared by the whole process; null until setPreferencesName or the first getPreferences call
     * fills it.
     */
    private static String preferencesName;

    /**
     * Only takes effect for later calls; once changed, both the main file and every workspace file
     * name are based on the new name.
     */
    public static void setPreferencesName(String name) {
        preferencesName = name;
    }

    public static SharedPreferences getPreferences(Context context) {
        // The resource is read only on first use; after that the cached name is used even if the
        // resource would now give another string.
        if (preferencesName == null) {
            preferencesName = context.getString(R.string.preferences);
        }
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences of(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getKeyboardSettings(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getWorkspacePreferences(Context context, int workspace) {
        SharedPreferences prefs = getPreferences(context);
        // All three conditions must hold: workspace above 1, premium, and the workspaceSettings
        // flag in the main file. With main name p, workspace 3 opens the file p3; workspace 1, or
        // any condition false, returns the main file itself.
        if (workspace > 1 && PreferenceUtils.isPremium() && prefs.getBoolean("workspaceSettings", false)) {
            // preferencesName is non-null here, because getPreferences ran just above.
            return context.getSharedPreferences(preferencesName + workspace, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static SharedPreferences forWorkspace(Context context, int workspace) {
        return getWorkspacePreferences(context, workspace);
    }

    public static SharedPreferences getGraphPreferences(Context context, int workspace) {
        return getWorkspacePreferences(context, workspace);
    }

    public static Preferences getWorkspaceSettings(Context context, int workspace) {
        return new Preferences(getWorkspacePreferences(context, workspace));
    }

    public static GraphConstants createConfig(Preferences preferences) {
        return new GraphConstants(preferences.getSharedPreferences());
    }

    public static common.GraphConfig getGraphConfig(Context context, int workspace) {
        return new common.GraphConfig(getWorkspacePreferences(context, workspace));
    }

    /**
     * Null when no locale is stored, so callers must handle the missing case.
     */
    public static String getLocale(SharedPreferences prefs) {
        return prefs.getString("locale", null);
    }

    /** 17 means decimal rounding is off. */
    public static int getRoundingDecimal(SharedPreferences prefs) {
        try {
            // The value is stored as a string, so it is parsed here. Non-numeric text
            // (NumberFormatException) and a value stored under another type (ClassCastException)
            // both fall back to the same default.
            return Integer.parseInt(prefs.getString("roundingDecimal", "17"));
        } catch (RuntimeException e) {
            return 17;
        }
    }

    /** True once the maker's server has confirmed the stored status; nothing here confirms it. */
    public static boolean isVerified(SharedPreferences prefs) {
        return prefs.getBoolean("verified", false);
    }

    public static String getStatus(SharedPreferences prefs) {
        // Gives an empty string rather than null when no status is stored.
        return prefs.getString("status", "");
    }

    public static void setStatus(SharedPreferences prefs, String status) {
        prefs.edit().putString("status", status).apply();
    }

    public static void setLicenseState(SharedPreferences prefs, String state) {
        prefs.edit().putString("lcState", state).apply();
    }

    public static void saveLicenseResult(SharedPreferences prefs, String licenseKey, String code, String status) {
        // All four keys go into one editor, so they are applied together; lcCheck records the day
        // PreferenceUtils.getToday gives at save time.
        prefs.edit().putString("lc", licenseKey).putString("lcCode", code).putString("lcStatus", status)
                .putString("lcCheck", PreferenceUtils.getToday()).apply();
    }

    /** The status comes from the maker's server only; without it the stored one stays. */
    public static void refresh(SharedPreferences prefs, Runnable callback) {
        // Runs the callback at once on the caller's thread and leaves prefs untouched; a null
        // callback makes the call do nothing.
        if (callback != null) {
            callback.run();
        }
    }
}
