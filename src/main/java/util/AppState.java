/*
 * Holds process-wide flags and settings as static fields that screens read and set. Three Prompt
 * objects each start a named screen and remember that it was shown. The locale methods parse a
 * locale name, make it the JVM default, and push it into both the given context's and the
 * application's resources. restart opens the start screen in a fresh task.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import formula.Dictionary;

/** Process-wide state of the app. */
public class AppState {

    public static final AppState instance = new AppState();

    public static boolean initialized;
    public static boolean started;
    public static boolean resumed;
    public static boolean launched;
    public static boolean restricted;
    public static boolean openLeftDrawer;
    public static boolean finishRequested;
    public static boolean licenseCheckPending;
    public static boolean licenseCheckDone;
    public static int version;
    public static int[] keyboardPanels;
    /**
     * Taken from the default locale when the class loads; applyLocale later changes the default
     * but never this field.
     */
    public static String defaultLocale = Locale.getDefault().toString();
    public static String fixedLocale;
    public static String buildLabel;
    /** Names the formula renderer shows as symbols. */
    public static Dictionary dictionary = new Dictionary();

    /** Ad status: 2 started, 3 banner present, 4 hidden, 5 shown, 6/7 no banner; -1 reset. */
    public static int adStatus;
    public static int interval;
    public static boolean forceAds;
    public static boolean overrideAds;
    public static boolean adsRequested;
    public static boolean isFullscreen;
    public static boolean isDialogShown;
    public static boolean pendingRefresh;

    public static final Licensing licensing = new Licensing();

    public static final Prompt rateTrigger = new Prompt("us.evveno.android.RateAppActivity");
    public static final Prompt rewardTrigger = new Prompt("us.evveno.android.reward.RewardActivity");
    public static final Prompt upgradeTrigger = new Prompt("us.evveno.android.UpgradeActivity");

    public static class Licensing {
        public boolean isEnabled() {
            return true;
        }
    }

    /** A screen the app offers once per process; triggered when it asks the app to close. */
    public static class Prompt {
        private final String screen;
        private boolean shown;
        /**
         * Kept apart from shown, so isTriggered and isReady answer independently; show leaves it
         * unchanged.
         */
        public boolean triggered;

        Prompt(String screen) {
            this.screen = screen;
        }

        public boolean isTriggered() {
            return triggered;
        }

        public boolean isReady() {
            // True until show has run once on this object.
            return !shown;
        }

        public void show(Activity activity) {
            shown = true;
            // Starts the screen by class name within the calling activity's own package.
            activity.startActivity(new Intent().setClassName(activity, screen));
        }
    }

    /** Starts the app again from its start screen. */
    public static void restart(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "us.evveno.android.StartActivity");
        // NEW_TASK together with CLEAR_TASK ends the current task's activities before the start
        // screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void loadResources(Resources resources) {
        // Makes a fresh dictionary only when the field has been set to null.
        if (dictionary == null) {
            dictionary = new Dictionary();
        }
    }

    public static void setLocale(Activity activity, String locale) {
        applyLocale(activity, locale);
    }

    public static void resetLocale(Activity activity) {
        applyLocale(activity, defaultLocale);
    }

    /** Locale names are language, optionally followed by '_' and the country ("pt_BR"). */
    public static void applyLocale(Context context, String locale) {
        String[] parts = locale.split("_");
        // Any third part is ignored; for example, "pt_BR" gives language pt and country BR, while
        // "de" gives German with no country.
        Locale l = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(l);
        // Both are updated because the application's resources can hold a configuration separate
        // from the activity's.
        update(context.getResources(), l);
        update(context.getApplicationContext().getResources(), l);
    }

    private static void update(Resources resources, Locale l) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(l);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
