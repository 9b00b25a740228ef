/*
 * Holds a pool of public static String fields and no methods, so code elsewhere reads each value
 * through the class name. The fields are not final, so any caller can reassign one at runtime, and
 * every later reader then sees the new value because there is one static slot per loaded class.
 * The values mix SQL statements, Android package and action names, message templates and short
 * tokens. Nothing in the class links them or requires them to be used in any order.
 */
package androidx.core.graphics.drawable.nUZ;

public class XRwIFXnbvC {
    /**
     * SQL that adds a nullable TEXT column to the apps table. Running it a second time on the same
     * database fails in SQLite, because the column then already exists.
     */
    public static String AgsXfPi = "ALTER TABLE apps ADD COLUMN linked_admob_app_id TEXT;";
    public static String BoqTCAi = " ";
    public static String CMfuqFuh = "GE";
    public static String CoH = "=";
    public static String EDMWgsIIJwlo = "interstitial";
    public static String FzPSCFqhIR = "t";
    public static String GJm = "";
    public static String JLCSZLtg = "_Impl";
    public static String JSG = "CASCADE";
    /**
     * Template with a single %d slot for String.format. Passing an argument that is not an integer
     * type makes the call throw IllegalFormatConversionException.
     */
    public static String OPxjuUoSgfINee = "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512";
    public static String OyFuuTogjajF = "urls";
    public static String PweHfKLoqN = "com.google.android.gms";
    public static String QiaHYkAfW = "";
    public static String QoI = "activity";
    public static String RFlIbxDIOjVB = "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_FLAGS";
    public static String RHBtOjtoQ = "Failed to get Google certificates from remote";
    public static String RrSgqRaPbzAvik = "ForeignKey{referenceTable='";
    public static String RwnAAhKrsDaq = "schedule_requested_at";
    public static String SQRATHgVUD = "Spurious audio timestamp (system clock mismatch): ";
    public static String SlVzKWaGZvVuq = " requires Google Play Store, but its signature doesn't match that of Google Play services.";
    public static String TdgruNvqasHzfim = "protocols";
    public static String UFwynCsZdm = "store";
    public static String VnYmfml = "PreferenceGroup";
    public static String ZsGgRnenHcT = "MEDIA_ERROR_SERVER_DIED";
    public static String aVqpQvGKp = "H63";
    public static String apMFJIhu = "REAL";
    public static String bkvIUm = "type";
    public static String cUOVGdw = "themeGraph2DStyle";
    /**
     * Copies rows from expressions into new_expressions. The two column lists pair up by position,
     * so both must keep the same six names in the same order, or values land in the wrong columns.
     */
    public static String cjor = "INSERT INTO new_expressions (_id, name, expression, description, modified, type) SELECT _id, name, expression, description, modified, type FROM expressions";
    public static String fVuOYCJJYx = "Not an APK file: ZIP End of Central Directory record not found in file with ";
    public static String fYwfqUj = "com.google.android.gms.measurement.UPLOAD";
    public static String gldizaGsmrEBJ = "/canOpenURLs;";
    public static String gzsfL = "NI";
    public static String iwYIRP = "";
    public static String mZmOpamN = "mrow";
    public static String nAqTvmNjEHEMpF = "unexpected: ";
    public static String nDj = "gmob-apps";
    public static String nnMhEgUQjAHln = "other";
    public static String qyO = "NewLine";
    public static String rSC = "extras";
    public static String rXX = "Im";
    public static String rsqJwsLOJIOnwSe = "context";
    public static String sODXLZpDS = ": Error inflating class (not found)";
    public static String tEYHVHCRWpduPZM = "";
    public static String tdrSRiBWef = "Reading from byte array should not throw IOException.";
    public static String uSKcK = "SavedStateRegistry was already attached.";
    public static String upAmtGIylQ = "finished run in ";
    public static String vDbQ = "zzd";
    public static String vKBtfluEPwuEWno = "/presentPlayStoreOverlay";
    /**
     * Begins with an ampersand and ends with an equals sign, so it forms a key fragment that needs
     * its value appended directly after it.
     */
    public static String vPEk = "&gcs=";
    /**
     * The message ends with the word appId and no separator, so anything appended follows that
     * word directly.
     */
    public static String vkoNFvHWliwC = "Failed to insert column (got -1). appId";
    public static String wNQCLQcfyUDU = "InternalNativeCustomTemplateAdShim.initializeDisplayOpenMeasurement";
    public static String yPT = "banner";
    public static String ysob = "BOOL";
    public static String zxLWqt = ">";

}
