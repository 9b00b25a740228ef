/*
 * Opens a per-name preferences store for a context and exposes a deleted flag. The constructor
 * first converts the context through a compat helper, then opens the preferences from that
 * converted context. isDeleted reads the flag while holding the instance lock.
 */
package app.firebase.common;

import android.content.Context;
import android.content.SharedPreferences;

import compat.ContextUtils;

import config.SettingsSource;

public class FirebasePrefs {
    private final Context context;
    private final SettingsSource settings;
    private final SharedPreferences preferences;
    private boolean deleted;

    public FirebasePrefs(Context context, String name, SettingsSource settings) {
        this.context = unwrapContext(context);
        // Each name maps to its own store, for example "app" opens
        // "com.google.firebase.common.prefs:app"; mode 0 is the private mode.
        this.preferences = this.context.getSharedPreferences("com.google.firebase.common.prefs:" + name, 0);
        this.settings = settings;
        readLegacyFlag();
        deleted = false;
    }

    private static Context unwrapContext(Context context) {
        return ContextUtils.convert(context);
    }

    private boolean readLegacyFlag() {
        return false;
    }

    private boolean readSettingsFlag() {
        return false;
    }

    public boolean isDeleted() {
        boolean z;
        synchronized (this) {
            z = this.deleted;
        }
        return z;
    }
}
