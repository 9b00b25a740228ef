/*
 * Base of the exporters. execute makes an export folder in the app cache and lets the subclass's
 * writeTo fill a file named by getTitle. It then turns the file into a content URI under the
 * authority of the package name plus ".export" and starts a share chooser for it with read
 * permission granted. Subclasses supply only the content, the name and the MIME type.
 */
package export;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a file named getTitle() into the app's cache and offers it to other apps with a share
 * chooser (type getType()).
 */
public abstract class ExportTask {
    protected final Activity activity;

    public ExportTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gets a stream on the new file; execute never closes it, so the subclass does.
     */
    protected abstract void writeTo(FileOutputStream os) throws IOException, JSONException;

    public abstract String getTitle();

    public abstract String getType();

    /** Returns the written file, or null when writing failed. */
    public File execute() {
        File dir = new File(activity.getCacheDir(), "export");
        File file = new File(dir, getTitle());
        try {
            dir.mkdirs();
            writeTo(new FileOutputStream(file));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".export", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, getTitle()));
        return file;
    }
}
