/*
 * Sets the gradient from saturation 0 to 1 at the given hue and value, then puts the thumb at the
 * saturation scaled to 0..100; for example, 0.25 gives progress 25.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Seek bar of the colour's saturation, 0 to 100, over a grey-to-colour gradient. */
public class ColorSaturationView extends GradientSeekBar {

    public ColorSaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setHSV(float[] hsv) {
        setColors(new int[]{Color.HSVToColor(new float[]{hsv[0], 0f, hsv[2]}),
                Color.HSVToColor(new float[]{hsv[0], 1f, hsv[2]})});
        setProgressDrawable(insetDrawable);
        setProgress(Math.round(hsv[1] * 100));
    }
}
