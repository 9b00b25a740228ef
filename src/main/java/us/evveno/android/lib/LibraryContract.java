package us.evveno.android.lib;

import android.net.Uri;

/** The library provider's authority and the content URIs of its three tables. */
public final class LibraryContract {
    /** Set from the manifest when the provider attaches. */
    public static String authority = "us.evveno.android.library";

    private LibraryContract() {
    }

    static Uri tableUri(String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    public static final class Constants {
        public static Uri getContentUri() {
            return tableUri("constants");
        }
    }

    public static final class Functions {
        public static Uri getContentUri() {
            return tableUri("functions");
        }
    }

    public static final class Expressions {
        public static Uri getContentUri() {
            return tableUri("expressions");
        }
    }
}
