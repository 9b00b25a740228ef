package us.evveno.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves what a screen registered under a key ("Text", "Screen") as content://AUTHORITY/key,
 * written out when the receiving app opens it.
 */
public class ShareContentProvider extends ContentProvider {

    public static final String AUTHORITY = "us.evveno.android.share";

    public interface Source {
        void write(OutputStream out) throws IOException;
    }

    /**
     * Both maps are looked up by the URI's last path segment, so a key containing '/' would never
     * be found.
     */
    private static final Map<String, Source> sources = new HashMap<>();
    private static final Map<String, String> types = new HashMap<>();

    public static void register(String key, Source source) {
        sources.put(key, source);
    }

    /** An ACTION_SEND intent for the content registered under the key. */
    public static Intent createContent(String key, String mimeType) {
        // getType reads the type from here, so createContent must run before the receiver asks for
        // it.
        types.put(key, mimeType);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTHORITY + "/" + key));
        // Lets the receiving app read this URI without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String key = uri.getLastPathSegment();
        Source source = sources.get(key);
        if (source == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // One file per key, rewritten on every open, so each open gets the source's current
        // content.
        File file = new File(getContext().getCacheDir(), "share_" + key);
        try (OutputStream out = new FileOutputStream(file)) {
            source.write(out);
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so a write failure is reported as
            // one.
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return types.get(uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
