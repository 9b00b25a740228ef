/*
 * Receives the check's status through a(int), marks the check as done in AppState, and switches to
 * the UI thread to show either the offline step or the result.
 */
package us.evveno.android.license;

import util.AppState;

/**
 * Screen side of a check, told after LicenseResultCallback has stored the answer: shows the
 * offline step when the server could not answer (RETRY), else the result with its reason.
 */
public class LicenseCheckActivityCallback implements ra.d_2 {
    private final LicenseCheckActivity activity;

    public LicenseCheckActivityCallback(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int status) {
        AppState.licenseCheckDone = true;
        if (status == 23040) {
            activity.runOnUiThread(new OfflineStepTask(activity));
        } else {
            // Computed on the callback's thread and captured as final, so the UI runnable shows
            // the value as it was at this moment.
            final String reason = status == 23038 ? "OK" : LicenseResultCallback.lastResult;
            activity.runOnUiThread(() -> activity.showResult(reason));
        }
    }
}
