/*
 * Reads the night-mode bits of a Configuration.
 */
package common;

import android.content.res.Configuration;

public class ConfigurationUtils {

    public static boolean isNightMode(Configuration config) {
        // The mask separates the night bits from the rest of uiMode; an undefined night mode
        // counts as not night.
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
