/*
 * Runnable that switches the given LicenseCheckActivity to its offline panel; showOffline touches
 * views, so it has to run on the main thread, for example posted there from a background check.
 */
package us.evveno.android.license;

public final class OfflineStepTask implements Runnable {
    public final LicenseCheckActivity activity;

    public OfflineStepTask(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showOffline();
    }
}
