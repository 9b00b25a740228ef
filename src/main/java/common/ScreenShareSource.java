/*
 * Draws a view into an ARGB_8888 bitmap and writes it to the share stream as PNG.
 */
package common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

import us.evveno.android.util.ShareContentProvider;

/** A picture of a view, shared as PNG. */
public class ScreenShareSource implements ShareContentProvider.Source {

    private final View view;

    public ScreenShareSource(Activity activity, View view) {
        this.view = view;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Sizes are clamped to at least 1, because a view not yet laid out reports 0, and
        // createBitmap rejects zero sizes.
        Bitmap bitmap = BitmapUtil.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            // A lack of memory is reported as IOException, the only checked exception write
            // declares.
            throw new IOException("Out of memory");
        }
        view.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Frees the pixel memory at once, since the bitmap is not kept after writing.
        bitmap.recycle();
    }
}
