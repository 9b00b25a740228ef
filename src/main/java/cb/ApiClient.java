/*
 * Gathers the shared pieces for talking to the server: a single lazily built OkHttpClient, request
 * builders tagged with a fixed User-Agent, URLs made by appending a path to a base string, and
 * helpers that put app, device, system and preference values into a FormParams. The pieces are
 * independent; a request needs the client, a builder and a URL together.
 */
package cb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import us.evveno.android.CommonApplication;
import us.evveno.android.calc.edu.R;

/**
 * The client of the project's server. Its base URL is the string resource api_url.
 */
public class ApiClient {
    /**
     * Built on first use by getClient and shared afterwards, since OkHttp clients are meant to be
     * reused for their connection pool.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads calling at once cannot each build a client; after the first
     * call it always returns the same instance.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static Request.Builder newRequestBuilder() {
        // Each call gives a fresh builder, so headers added for one request never carry into
        // another.
        return new Request.Builder().header("User-Agent", "evveno-calc");
    }

    public static String getUrl(String path) {
        // Plain concatenation with no slash inserted, so the resource and the path must join as
        // written; CommonApplication.getInstance must already be available.
        return CommonApplication.getInstance().getString(R.string.api_url) + path;
    }

    public static void addAppParams(FormParams params, Context context) {
        params.add("pkg", context.getPackageName());
        // If the package lookup fails, only pkg has been added, and vn and vc are left out.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.add("vn", info.versionName);
            // getLongVersionCode needs API level 28 or higher.
            params.add("vc", Long.toString(info.getLongVersionCode()));
        } catch (PackageManager.NameNotFoundException e) {
            // no version to report
        }
    }

    public static void addDeviceParams(FormParams params, Context context) {
        params.add("dev", Build.MANUFACTURER + " " + Build.MODEL);
        // The first locale of the app's configuration, which can differ from the default Locale
        // used for lang.
        params.add("loc", context.getResources().getConfiguration().getLocales().get(0).toString());
    }

    public static void addSystemParams(FormParams params) {
        params.add("os", Integer.toString(Build.VERSION.SDK_INT));
        params.add("lang", Locale.getDefault().toLanguageTag());
    }

    public static void addPrefsParams(FormParams params, SharedPreferences prefs) {
        // A preference that was never set is passed as null.
        params.add("trigMode", prefs.getString("trigMode", null));
        params.add("numberFormat", prefs.getString("numberFormat", null));
        params.add("complexNumbers", prefs.getString("complexNumbers", null));
    }
}
