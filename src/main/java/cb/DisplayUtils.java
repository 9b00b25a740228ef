/*
 * Display queries for an activity: whether to use the drawer layout, whether the screen counts as
 * large, and how text metrics follow the user's font size.
 */
package cb;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * The calculator uses the layout with the navigation drawer on every screen: the drawer is the
     * way in to the graph, table and library screens.
     */
    public static boolean useDrawer(Activity activity) {
        // The activity argument is not read, so the answer is the same on every device.
        return true;
    }

    /** Screens at least 600 dp wide. */
    public static boolean isLargeScreen(Activity activity) {
        // smallestScreenWidthDp is the shorter screen side, so the answer stays the same when the
        // device rotates.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Gives the metrics the configuration's font scale. */
    public static void applyConfiguration(DisplayMetrics metrics, Configuration config) {
        // Example: density 2.0 and font scale 1.15 give scaledDensity 2.3, so sp sizes grow with
        // the font setting while dp sizes do not.
        metrics.scaledDensity = metrics.density * config.fontScale;
    }
}
