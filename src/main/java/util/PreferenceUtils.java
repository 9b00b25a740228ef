/*
 * Keeps licence and usage state in static fields that load fills from the shared preferences; the
 * feature queries then answer from those fields without reading storage again. On first run, load
 * also creates and stores install and device ids, and it counts each call as a start. Most feature
 * checks come down to isPremium: an active status, a licence state other than "visible", and an
 * expiry, if any, still ahead. getFormatOptions instead reads the saved preferences on every call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cb.AppPrefs;
import paging.GraphConstants;

/**
 * Licence and feature flags, read by load() from the stored status ("status", "active…" once the
 * maker's server has confirmed a purchase), licence state ("lcState"), licence key ("lc") and
 * expiry ("expires", yyyy-MM-dd). With nothing stored the app is free.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences;
    /**
     * Empty rather than null, so startsWith and endsWith work before load has run.
     */
    private static String status = "";
    private static String licenseState;
    private static String licenseKey;
    private static Date expirationDate;
    private static String installId;
    private static String deviceId;
    private static String rateState;
    private static int count;

    public static void load(SharedPreferences prefs) {
        preferences = prefs;
        status = AppPrefs.getStatus(prefs);
        licenseState = prefs.getString("lcState", null);
        licenseKey = prefs.getString("lc", null);
        Calendar expires = parseDate(prefs.getString("expires", null));
        // A missing or unreadable date leaves no expiry, which isPremium treats as never expiring.
        expirationDate = expires == null ? null : expires.getTime();
        rateState = prefs.getString("rateState", null);
        installId = prefs.getString("installId", null);
        deviceId = prefs.getString("deviceId", null);
        SharedPreferences.Editor editor = prefs.edit();
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            editor.putString("installId", installId);
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            editor.putString("deviceId", deviceId);
        }
        // Counts every call to load; the new total is stored in the same edit as any newly created
        // ids.
        count = prefs.getInt("count", 0) + 1;
        editor.putInt("count", count).apply();
    }

    /** The status can only be confirmed by the maker's server; nothing here confirms it. */
    public static void verify(SharedPreferences prefs, Context context) {
    }

    public static void migrate(SharedPreferences prefs) {
    }

    public static boolean isPremium() {
        // The expiry is midnight at the start of its day, so the status lapses as that day begins.
        // For example, a status starting with "active" and an expiry of tomorrow counts, unless
        // lcState is "visible".
        return status.startsWith("active") && !"visible".equals(licenseState)
                && (expirationDate == null || new Date().before(expirationDate));
    }

    public static boolean isActivated() {
        return isPremium();
    }

    public static boolean isPro() {
        return isPremium();
    }

    public static boolean isProEnabled() {
        return isPremium();
    }

    public static boolean isFullVersion() {
        return isPremium();
    }

    public static boolean isThemeAllowed() {
        return isPremium();
    }

    public static boolean isThemingEnabled() {
        return isPremium();
    }

    public static boolean isTrial() {
        // Trial and reward are told apart only by how the status ends, and both still require
        // premium.
        return isPremium() && status.endsWith("trial");
    }

    public static boolean isRewarded() {
        return isPremium() && status.endsWith("reward");
    }

    public static boolean isRewardActive() {
        return isRewarded();
    }

    public static boolean isSubscribed() {
        // Premium with neither the trial ending nor the reward ending.
        return isPremium() && !isTrial() && !isRewarded();
    }

    public static boolean isAdFree() {
        return isPremium();
    }

    public static boolean isAdsAllowed() {
        return !isPremium();
    }

    public static boolean needsLicenseCheck() {
        return licenseKey != null;
    }

    public static boolean hasStatus() {
        return status.startsWith("active") || "pending".equals(status);
    }

    public static String getLicenseState() {
        return licenseState;
    }

    public static Date getExpirationDate() {
        return expirationDate;
    }

    public static boolean usesStoreUpgrade() {
        return false;
    }

    public static boolean shouldShowRate() {
        // Offered from the fifth start on, while no rate state is stored or the stored one starts
        // with "count".
        return (rateState == null || rateState.startsWith("count")) && count >= 5;
    }

    /** The number of starts, up to twice the interval. */
    public static int getCount(int interval) {
        // For example, 12 starts with an interval of 5 give 10.
        return Math.min(count, 2 * interval);
    }

    /** Rounding and grouping of results, as the main preferences hold them now. */
    public static GraphConstants.FormatOptions getFormatOptions() {
        GraphConstants.FormatOptions o = new GraphConstants.FormatOptions();
        // Before load there are no preferences, so the defaults of a new FormatOptions are
        // returned.
        if (preferences != null) {
            // Any bad stored value throws and stops reading: fields set before it keep what was
            // read, and later fields keep their defaults.
            try {
                o.roundingEnabled = preferences.getBoolean("roundingEnabled", false);
                // "halfUp" names RoundingMode.HALF_UP
                o.roundingMode = RoundingMode.valueOf(preferences.getString("roundingMode", "halfUp")
                        .replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US));
                o.roundingPrecision = Integer.parseInt(preferences.getString("roundingPrecision", "16"));
                o.roundingDecimal = AppPrefs.getRoundingDecimal(preferences);
                o.groupingSeparator = preferences.getString("groupingSeparator", "");
            } catch (RuntimeException ignored) {
            }
        }
        return o;
    }

    public static int getMaxExpressionLength() {
        return 1000;
    }

    public static boolean isTextWatcherEnabled() {
        return true;
    }

    public static boolean isServicesEnabled() {
        return true;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    public static void setInstallId(SharedPreferences prefs, String id) {
        installId = id;
        // Kept in memory and stored, so getInstallId and the next load agree.
        prefs.edit().putString("installId", id).apply();
    }

    public static void resetInstallId(SharedPreferences prefs, Context context) {
        setInstallId(prefs, UUID.randomUUID().toString());
    }

    public static String getToday() {
        // Uses the same pattern and locale as parseDate, so a stored value reads back.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static Calendar parseDate(String s) {
        if (s == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // The parsed time is midnight at the start of that day in the default time zone.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s));
            return calendar;
        } catch (ParseException e) {
            // Text that cannot be read as a date gives null rather than an exception.
            return null;
        }
    }
}
