package cb;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /** Screens at least 600 dp wide use the layouts with the navigation drawer. */
    public static boolean useDrawer(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Activity activity) {
        return useDrawer(activity);
    }

    /** Gives the metrics the configuration's font scale. */
    public static void applyConfiguration(DisplayMetrics metrics, Configuration config) {
        metrics.scaledDensity = metrics.density * config.fontScale;
    }
}
