/*
 * Checks whether the Google Play services package is installed by asking the package manager for
 * its info, and runs a callback when it is missing. The class is static only; the private
 * constructor blocks instances.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Google Play services are installed; the start-up verification needs them.
 */
public final class ServiceCheck {

    private ServiceCheck() {
    }

    public static boolean isAvailable(Context context, Runnable onMissing) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (onMissing != null) {
                // The callback runs synchronously on the caller's thread before false is returned.
                onMissing.run();
            }
            return false;
        }
    }
}
