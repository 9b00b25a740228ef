/*
 * Builds a form POST with the expression, the text under textName and an optional base64 PNG
 * screenshot, adds app, device and system fields through ApiClient, and sends it synchronously to
 * ApiClient's URL for path. run blocks on the network, so it has to run off the UI thread, and the
 * outcome is read afterwards through isSuccessful and getReason. The progress dialog is dismissed
 * whether the upload worked or failed.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import cb.ApiClient;
import cb.FormParams;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads a feedback (expression, comments, screenshot as base64 PNG) to the project's server.
 * After run, isSuccessful tells whether the server took it and getReason why not.
 */
public class FeedbackTask implements Runnable {
    private final String path;
    private final String textName;
    private final String expression;
    private final String text;
    private final Bitmap screenshot;
    private final ProgressDialog progress;
    private final Context context;
    private boolean successful;
    private String reason;

    public FeedbackTask(String expression, String comments, Bitmap screenshot, ProgressDialog progress, Context context) {
        // The public form posts to the "feedback" path with the text as "comments"; subclasses
        // choose other paths and field names.
        this("feedback", "comments", expression, comments, screenshot, progress, context);
    }

    protected FeedbackTask(String path, String textName, String expression, String text, Bitmap screenshot,
            ProgressDialog progress, Context context) {
        this.path = path;
        this.textName = textName;
        this.expression = expression;
        this.text = text;
        this.screenshot = screenshot;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            FormBody.Builder body = new FormBody.Builder();
            FormParams params = FormParams.of(body);
            params.add("expression", expression);
            params.add(textName, text);
            if (screenshot != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);
                // NO_WRAP keeps the base64 text on one line, with no newlines inside the form
                // field.
                params.add("screenshot", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            ApiClient.addAppParams(params, context);
            ApiClient.addDeviceParams(params, context);
            ApiClient.addSystemParams(params);

            Request request = ApiClient.newRequestBuilder().url(ApiClient.getUrl(path)).post(body.build()).build();
            // try-with-resources closes the response, which releases its connection even though
            // the body is never read.
            try (Response response = ApiClient.getClient().newCall(request).execute()) {
                successful = response.isSuccessful();
                if (!successful) {
                    // For example "500 Internal Server Error"; on success reason stays null.
                    reason = response.code() + " " + response.message();
                }
            }
        } catch (Exception e) {
            // Some exceptions carry no message, so toString gives at least the exception's class
            // name.
            reason = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // progress may be null when no dialog is shown.
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getReason() {
        return reason;
    }
}
