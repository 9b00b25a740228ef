/*
 * Static switches that other code reads; each starts false, as Java boolean fields do.
 */
package util;

/** Build switches; all off in a release build. */
public class BuildFlags {

    public static boolean debug;
    public static boolean isTest;
    public static boolean forceOffline;
    public static boolean forceRateApp;
    public static boolean forceLicenseCheck;
    public static boolean forceSetup;
    public static boolean alwaysPrompt;
}
