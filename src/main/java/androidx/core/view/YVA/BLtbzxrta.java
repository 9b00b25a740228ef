/*
 * Holds another pool of public static String fields that are not final, with no behavior of its
 * own. Every reader shares one copy of each value, and an assignment made anywhere changes it for
 * all of them. Several fields hold identical text, such as three separate fields that are each a
 * single comma. Changing one of them leaves the others untouched, so callers that use different
 * fields can drift apart.
 */
package androidx.core.view.YVA;

public class BLtbzxrta {
    public static String AgxOLlmvuyZVSV = "Accept";
    public static String ClMYwfQ = "setTransactionSuccessful called but delegateDb is null";
    public static String DKi = "iab_consent_info";
    public static String DPQZROVtQFVVNa = "id";
    public static String Dwrx = "Bundle with restored state for the component \"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"";
    public static String EbLhkUT = "TAKEN";
    public static String FdkuQMaNgyHV = "Package name doesn't match.";
    public static String HGlKYQGjjCtn = "0";
    public static String JRPcVWFFmHgxK = "params";
    public static String LcxQ = "";
    public static String MwzhykNE = "AdSharedPreferenceManagerImpl.initializeOnBackgroundThread, errorMessage = ";
    public static String NgIjxhrWFZvyceB = "mParentFragment=";
    /**
     * One of three fields here holding a lone comma; the other two are bpeJAckPrzvAE and
     * kZXkleKdsSdMbq.
     */
    public static String NvEy = ",";
    public static String OKEwZWuhMmGjH = "gads:ara_for_native_js_executor:enabled";
    public static String ORvgqnLkCT = "buildIdMappingForArch";
    public static String QGBQRfAhW = "gmob-apps";
    public static String SaEc = "INTEGER";
    public static String TmHTfydwrR = "Could not get fingerprint hash for package: ";
    public static String Ucl = "top-left";
    public static String XKpgYVAfwwWTca = "offline_notification_dismissed";
    public static String YWXoAqmlaHUVGjy = "sslSocket";
    public static String YvSWqWlt = "reward_video_load";
    public static String ZcxtLH = "Downtempo";
    public static String ZkXOoopv = "audio/true-hd";
    public static String arhfeHBc = "0njjbCFUq6vJ1UgnErUI7KEtLgZLN7V9IJ5yZ3QtzXmjMaTjzKInpeDNakYTgh0P";
    public static String avpNei = "acc";
    public static String bpeJAckPrzvAE = ",";
    public static String cTRV = "Open ad inspector";
    /**
     * A set of characters, starting with a space, kept as one string. The backslash is doubled in
     * the literal, so the runtime value holds a single backslash.
     */
    public static String evgOKoxmkrKKqGD = " \"<>^`{}|/\\?#";
    public static String hSIjXmM = "database";
    public static String inBQGfyOnxR = "androidx.datastore.preferences.protobuf.ExtensionSchemaFull";
    /**
     * Carriage return followed by line feed, the line ending that HTTP uses between header lines.
     */
    public static String kJDjMgH = "\r\n";
    public static String kZXkleKdsSdMbq = ",";
    public static String ktGF = "measurement.collection.enable_session_stitching_token.first_open_fix";
    public static String mpZxbcDSyk = "minimum_retention_duration";
    public static String ninm = "name";
    public static String ntDu = "Enabling hardware acceleration on an AdView.";
    public static String rMgvXgcG = "cps_display_str";
    public static String rSGFcHIoTBjP = "No start tag found";
    public static String sXVfoqYIgVZ = "javascript";
    public static String tgiljqZI = "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA";
    public static String xiZ = "File too big for full file cache. Size: ";
    public static String zAkyYplXpJRfQUk = "CHIME_ANDROID_SDK";
    public static String zDyAuCzFBOtJfr = ")";
    /**
     * Comma-separated column names with no spaces. Splitting on a comma yields thirteen names,
     * beginning with app_id and ending with expired_event.
     */
    public static String Xnta = "app_id,origin,name,value,active,trigger_event_name,trigger_timeout,creation_timestamp,timed_out_event,triggered_event,triggered_timestamp,time_to_live,expired_event";

}
