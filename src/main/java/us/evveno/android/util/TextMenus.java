/*
 * Builds two menu click listeners. Load registers a one-off GetContent launcher on each click and
 * asks for a text/plain file. On a result it unregisters the launcher and hands the file's trimmed
 * text, read by read(), to the ExpressionController. Save runs an ExportTask that writes the table
 * data's text as UTF-8 and names the file after the activity title.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import export.ExportTask;
import us.evveno.android.ExpressionController;
import us.evveno.android.graph.TableData;

/**
 * The table screen's "load as text" (a text file chooser; the file's text becomes the expression)
 * and "save as text" (the expressions, one a line, shared as a .txt file) menu items.
 */
public class TextMenus {

    public static MenuItem.OnMenuItemClickListener loadListener(ComponentActivity activity, ExpressionController controller) {
        return item -> {
            // A one-element array, so the result callback can reach the launcher that is only
            // assigned after the callback is created.
            ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = activity.getActivityResultRegistry().register("load_as_text",
                    new ActivityResultContracts.GetContent(), uri -> {
                        // Unregistered on the first result, so the next click can register the
                        // same key again.
                        launcher[0].unregister();
                        // A null URI means the chooser was left without a pick, and the expression
                        // stays unchanged.
                        if (uri != null) {
                            controller.setText(read(activity, uri));
                        }
                    });
            launcher[0].launch("text/plain");
            return true;
        };
    }

    static String read(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies up to 4096 bytes at a time until read stops returning bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        } catch (IOException | RuntimeException e) {
            Log.e("TextMenus", "load as text", e);
            return "";
        }
    }

    public static MenuItem.OnMenuItemClickListener saveListener(Activity activity, TableData data) {
        return item -> {
            new ExportTask(activity) {
                @Override
                protected void writeTo(FileOutputStream os) throws IOException {
                    try {
                        os.write(data.toText().getBytes(StandardCharsets.UTF_8));
                    } finally {
                        os.close();
                    }
                }

                @Override
                public String getTitle() {
                    // For example, an activity titled "Table" saves "Table.txt".
                    return activity.getTitle() + ".txt";
                }

                @Override
                public String getType() {
                    return "text/plain";
                }
            }.execute();
            return true;
        };
    }
}
