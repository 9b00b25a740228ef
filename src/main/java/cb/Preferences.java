/*
 * Wraps one SharedPreferences object and passes reads through to it. It also exposes that object,
 * so AppPrefs.createConfig can build GraphConstants from the same file.
 */
package cb;

import android.content.SharedPreferences;

/** A read view of a workspace's preferences. */
public class Preferences {

    /**
     * Fixed at construction, so every read goes to the same file.
     */
    private final SharedPreferences prefs;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
