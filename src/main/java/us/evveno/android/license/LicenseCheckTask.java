/*
 * Reports a license check outcome to the server and takes a new install id from the reply. run
 * maps response.k to a status word, signs key, status, install id and device id with
 * Digests.digest, and posts these plus app, device, system and prefs parameters to "lc/user". The
 * reply is accepted only if its own digest matches, and only then is the install id replaced. The
 * network call blocks, so this runs on a background thread, as LicenseResultCallback does.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.FormBody;
import okhttp3.Response;

import cb.ApiClient;
import cb.Digests;
import cb.FormParams;
import util.PreferenceUtils;
import util.Log2;

import org.json.JSONObject;
import org.json.JSONTokener;

import ra.p_2;

public class LicenseCheckTask implements Runnable {
    private final Context context;
    private final SharedPreferences prefs;
    private final String licenseKey;
    private final String reason;
    private final p_2 response;

    LicenseCheckTask(Context context, SharedPreferences prefs, String licenseKey, String reason,
            p_2 response) {
        this.context = context;
        this.prefs = prefs;
        this.licenseKey = licenseKey;
        this.reason = reason;
        this.response = response;
    }

    @Override
    public void run() {
        // Starts true and turns false on a failed reply or error; it is only written to the debug
        // log.
        boolean result = true;
        try {
            // A fixed string, reversed at runtime, is the last input of both the request and the
            // reply digest.
            String salt = new StringBuilder("Esn3C1l").reverse().toString();
            String status;
            // Any code other than the three known ones is reported as UNKNOWN.
            switch (response.k) {
            case 23038:
                status = "LICENSED";
                break;
            case 23039:
                status = "NOT_LICENSED";
                break;
            case 23040:
                status = "RETRY";
                break;
            default:
                status = "UNKNOWN";
                break;
            }
            String installId = PreferenceUtils.getInstallId();
            String deviceId = PreferenceUtils.getDeviceId();
            String digest = Digests.digest(new String[]{licenseKey, status, installId, deviceId, salt});

            FormBody.Builder rb = new FormBody.Builder();
            FormParams body = FormParams.of(rb);

            // A missing key is sent as the literal text "null", so the lc field is always present.
            if (licenseKey == null) {
                body.add("lc", "null");
            } else {
                body.add("lc", licenseKey);
            }
            body.add("st", status);
            body.add("dg", digest);
            // The r field is left out entirely when there is no reason.
            if (reason != null) {
                body.add("r", reason);
            }
            body.add("sd", response.g);
            body.add("sg", response.h);
            body.add("v", response.i ? "1" : "0");
            body.add("v2", response.j ? "1" : "0");
            ApiClient.addAppParams(body, context);
            ApiClient.addDeviceParams(body, context);
            ApiClient.addSystemParams(body);
            ApiClient.addPrefsParams(body, prefs);

            Response httpResponse = ApiClient.getClient()
                    .newCall(ApiClient.newRequestBuilder().url(ApiClient.getUrl("lc/user")).post(rb.build()).build()).execute();
            if (httpResponse.isSuccessful()) {
                String json = httpResponse.body().string();
                Log2.debug("LCTask", json);
                JSONTokener tokenizer = new JSONTokener(json);
                // A body that is not a JSON object fails the cast, and a missing active, id or dg
                // field makes getString throw; both land in the catch below.
                JSONObject jo = (JSONObject) tokenizer.nextValue();
                String id = jo.getString("active");
                String newId = jo.getString("id");
                String dg = jo.getString("dg");
                // The reply digest covers key, device id, active, id and the fixed string; a new
                // id is stored only when this matches and it differs from the stored install id.
                String expected = Digests.digest(new String[]{licenseKey, deviceId, id, newId, salt});
                if (expected.equals(dg)) {
                    if (newId != null && !newId.equals(installId)) {
                        PreferenceUtils.setInstallId(prefs, newId);
                    }
                } else {
                    Log2.error("LCTask", "Bad digest");
                    result = false;
                }
            } else {
                // Any 4xx counts as failure, and 409 also resets the install id; 5xx and other
                // failures count only when a license key is present.
                if (httpResponse.code() >= 400 && httpResponse.code() < 500) {
                    if (httpResponse.code() == 409) {
                        PreferenceUtils.resetInstallId(prefs, context);
                    }
                    result = false;
                } else if (licenseKey != null) {
                    result = false;
                }
            }
        } catch (Exception e) {
            Log2.warn("LCTask", e.getMessage(), e);
            // Network or JSON errors count as failure only when a license key was given.
            if (licenseKey != null) {
                result = false;
            }
        }
        Log2.debug("LCTask", String.valueOf(result));
    }
}
