/*
 * Keeps the start mode in a public static field; apply stores the given mode and does nothing with
 * the activity or the restart flag.
 */
package startup;

import android.app.Activity;

/**
 * The mode the app starts in: 0 when activated, 1 when not.
 */
public final class StartMode {
    public static int mode;

    private StartMode() {
    }

    public static void apply(Activity activity, int mode, boolean restart) {
        StartMode.mode = mode;
    }
}
