package us.evveno.android.graph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ZoomControlsShadow.class)
public class TableViewScratchTest {
    @Test
    public void loads() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TableView v = new TableView(a);
        a.setContentView(v);
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        TableData d = new TableData();
        d.setDefault("x^2");
        v.loadData(d);
        for (int i = 0; i < 40; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        List<String> texts = new ArrayList<>();
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b) {
            @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); super.drawText(text, x, y, paint); }
        });
        System.out.println("TEXTS " + texts);
        System.out.println("CSV " + v.exportCsv(d, -2, 5));
    }
}
