/*
 * Draws a hue ring and a marker for the current hue, and turns touches into a new hue. The view
 * keeps its own HSV array: setHSV copies the first three values in. onTouchEvent changes only the
 * hue, then passes that same array to the listener, so a listener that keeps the reference sees
 * later changes.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A hue ring; touching it picks the hue and reports the colour with its own copy of HSV. */
public class ColorWheelView extends View {

    public interface OnColorChangeListener {
        void onColorChanged(float[] hsv);
    }

    private final float[] hsv = new float[]{0f, 1f, 1f};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
    }

    public void setHSV(float[] hsv) {
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // The ring's radius is 40% of the shorter side; for example, a 500×300 view gives 120.
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        int[] colors = new int[7];
        // Seven stops at 0, 60, … 300 and then 360, which wraps to 0, so the sweep ends on the red
        // it began with.
        for (int i = 0; i < 7; i++) {
            colors[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(cx, cy, colors, null));
        ringPaint.setStrokeWidth(r * 0.4f);
        canvas.drawCircle(cx, cy, r, ringPaint);
        // Hue runs clockwise from the positive x axis, matching both the sweep gradient and atan2
        // on y-down screen coordinates.
        double a = Math.toRadians(hsv[0]);
        markPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), r * 0.25f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to 0..360.
        // For example, -90 (straight above the centre) becomes 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(hsv);
        }
        return true;
    }
}
