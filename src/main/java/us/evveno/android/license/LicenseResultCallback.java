/*
 * Receives license check outcomes as an ra.c_2 callback. Both a and b pass to logStatus, which
 * saves the key, a number derived from response.a and the status in AppPrefs. When checkOnline is
 * set, logStatus also posts the outcome with LicenseCheckTask on a new thread.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import cb.AppPrefs;

import ra.p_2;

public class LicenseResultCallback implements ra.c_2 {

    private final Context context;
    private final boolean checkOnline;

    public LicenseResultCallback(Context context, boolean checkOnline) {
        this.context = context;
        this.checkOnline = checkOnline;
    }

    @Override
    public void a(String licenseKey, p_2 response, String reason) {
        // The latest reason is kept in a static field shared by every instance.
        lastResult = reason;
        logStatus(licenseKey, reason, response);
    }

    static String lastResult;

    @Override
    public int b(String licenseKey, p_2 response) {
        // The response is marked with licensed code 23038 before logging, so a following
        // LicenseCheckTask reports LICENSED with status "OK".
        response.k = 23038;
        logStatus(licenseKey, "OK", response);
        return 23038;
    }

    private void logStatus(String licenseKey, String status, p_2 response) {
        SharedPreferences prefs = AppPrefs.getPreferences(context);
        // Stores response.a times 3 minus 2 as text, for example a = 5 gives "13".
        AppPrefs.saveLicenseResult(prefs, licenseKey, Integer.toString(response.a * 3 - 2), status);
        if (checkOnline) {
            LicenseCheckTask task = new LicenseCheckTask(context.getApplicationContext(),
                    AppPrefs.getPreferences(context), licenseKey, status, response);
            new Thread(task).start();
        }
    }

}
