/*
 * Sets the gradient for the given hue and saturation at full value, then puts the thumb at the
 * value scaled to 0..100; for example, value 0.5 gives progress 50.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Seek bar of the colour's value (brightness), 0 to 100, over a black-to-colour gradient. */
public class ColorBrightnessView extends GradientSeekBar {

    public ColorBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setHSV(float[] hsv) {
        setColors(new int[]{Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f})});
        setProgressDrawable(insetDrawable);
        setProgress(Math.round(hsv[2] * 100));
    }
}
