/*
 * Walks the app from its launch intent through up to ten activities and saves a PNG of each one
 * still open, numbered by its place in the chain. Providers are created before any activity is
 * built. Each activity is built with the intent that started it and the looper is idled; the next
 * intent is then taken from the application's started-activity queue.
 */
package us.evveno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sets up the manifest's providers, then starts the app as the launcher does (the manifest's
 * launcher entry), as a device does; follows every activity it starts and writes a PNG of each
 * screen left open to target/screens/ (mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider class is loaded by its manifest name and created with its
            // ProviderInfo, so its authority and meta-data match the manifest.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops when no further activity was started, or after ten steps, which bounds chains of
        // activities that keep starting one another.
        for (int n = 1; intent != null && n <= 10; n++) {
            String name = intent.getComponent().getClassName();
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling runs posted work, such as layout, before the decor view's size is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Finishing activities and windows with no size are skipped, since Bitmap.createBitmap
            // throws on a zero width or height.
            if (!activity.isFinishing() && root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The name is the step number, then the class's simple name, for example
                // 2-CalcActivity.png.
                File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println(png);
            }
            // Takes only the oldest queued intent; further starts from this step stay in the queue
            // and are visited in later rounds, in start order.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
