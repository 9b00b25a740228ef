/*
 * Builds the help page in memory, with the stylesheet resource inside a style element and the help
 * resource as the body, and shows it in a WebView under a toolbar whose up arrow closes the
 * screen.
 */
package us.evveno.android;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import us.evveno.android.calc.edu.R;

/**
 * Shows the help page (raw "help", styled by raw "help_css").
 */
public class HelpActivity extends AppCompatActivity {

    private String readRaw(int id) {
        try (InputStream in = getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1; the n > 0 test also stops on a
            // zero-byte read.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("HelpActivity", e.getMessage(), e);
            // A resource that fails to read leaves its part empty, so the page still loads without
            // it.
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        toolbar.setTitle(R.string.help_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String page = "<html><head><style>" + readRaw(R.raw.help_css) + "</style></head><body>"
                + readRaw(R.raw.help) + "</body></html>";
        WebView helpView = findViewById(R.id.helpView);
        // The page is given as text/html in UTF-8 with a null base URL, matching how readRaw
        // decoded the files.
        helpView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
