/*
 * Registers a ScreenShareSource for a 40×20 view under the key "Screen". It then asks
 * ShareContentProvider for a send intent for that key and reads the stream URI back through the
 * content resolver, checking both the reported MIME type and the PNG signature.
 */
package us.evveno.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.ScreenShareSource;

@RunWith(RobolectricTestRunner.class)
public class ShareContentProviderTest {

    /** The share menu's intent carries a content URI that the receiving app reads as PNG. */
    @Test
    public void sharedScreenIsReadableAsPng() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // Lays the view out at 40×20, so it has a size to render instead of zero width and height.
        view.layout(0, 0, 40, 20);
        ShareContentProvider.register("Screen", new ScreenShareSource(activity, view));

        Intent intent = ShareContentProvider.createContent("Screen", "image/png");
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[4];
            // Reads the first four bytes of the stream.
            assertEquals(4, in.read(head));
            // Bytes 1 to 3 of the PNG signature are the ASCII letters P, N, G. Byte 0 is not
            // compared, because its value is negative as a Java byte.
            assertTrue(head[1] == 'P' && head[2] == 'N' && head[3] == 'G');
        }
    }
}
