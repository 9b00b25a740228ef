/*
 * Runs once per process before any screen: records the instance and the package version code in
 * AppState, applies the saved language unless AppState.fixedLocale is set, applies the saved
 * theme, then marks AppState as initialized. The store and analytics objects are static and exist
 * from class load, while the remote config belongs to the instance and is reached through
 * getInstance.
 */
package us.evveno.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cb.AppPrefs;
import settings.SettingsHelper;
import util.AppState;

import us.evveno.android.app.AppConfig;

import us.evveno.android.services.Analytics;
import us.evveno.android.services.AppStore;
import us.evveno.android.services.RemoteConfig;

/** The application: sets the process state up and holds the store, analytics and remote config services. */
public class CommonApplication extends Application {

    private static CommonApplication instance;
    private static final AppStore store = new AppStore();
    private static final Analytics tracker = new Analytics();
    private final RemoteConfig config = new RemoteConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            AppState.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        SharedPreferences prefs = AppPrefs.getPreferences(this);
        String locale = AppPrefs.getLocale(prefs);
        // A fixed locale wins over the saved one, and an empty saved locale means the system
        // language, so nothing is applied.
        if (TextUtils.isEmpty(AppState.fixedLocale) && !TextUtils.isEmpty(locale)) {
            AppState.applyLocale(this, locale);
        }
        SettingsHelper.applyTheme(prefs.getString("theme", null));
        AppState.initialized = true;
    }

    public static CommonApplication getInstance() {
        return instance;
    }

    public LiveData<AppConfig> getLiveConfig() {
        return config.getLiveConfig();
    }

    public static AppStore getAppStore() {
        return store;
    }

    public static Analytics getTracker() {
        return tracker;
    }

    /**
     * Returns the same Analytics object as getTracker.
     */
    public static Analytics getLogger() {
        return tracker;
    }
}
