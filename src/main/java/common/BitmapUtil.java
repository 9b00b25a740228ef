/*
 * Creates bitmaps without letting an out-of-memory error escape, so callers check for null
 * instead.
 */
package common;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** Returns null when there is no memory for the bitmap. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
