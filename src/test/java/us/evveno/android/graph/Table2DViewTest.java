package us.evveno.android.graph;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import us.evveno.android.calc.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Table2DViewTest {

    @Test
    public void tableShowsValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.table2d_view, null);
        activity.setContentView(root);
        Table2DView view = root.findViewById(R.id.graphView);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1800);
        GraphDataSource data = new GraphDataSource();
        data.setDefault("x^2");
        view.addMessage(data, null);
        System.out.println("t0=" + android.os.SystemClock.uptimeMillis() + " " + System.currentTimeMillis());
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final StringBuilder drawn = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.append(text).append('|');
            }
        };
        System.out.println("t1=" + android.os.SystemClock.uptimeMillis() + " " + System.currentTimeMillis());
        System.out.println("model=" + view.getClass() + " err=" + view.errorInfo + " " + (view.errorInfo instanceof cb.ErrorInfo ? ((cb.ErrorInfo) view.errorInfo).cause : null));
        if (view.errorInfo instanceof cb.ErrorInfo && ((cb.ErrorInfo) view.errorInfo).cause != null) ((cb.ErrorInfo) view.errorInfo).cause.printStackTrace(System.out);
        view.onBeforeDraw();
        view.drawContent(canvas);
        String text = drawn.toString();
        System.out.println(text);
        assertTrue(text, text.contains("4"));
    }
}
