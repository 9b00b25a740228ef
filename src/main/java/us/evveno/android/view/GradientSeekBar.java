/*
 * A seek bar that builds a left-to-right linear gradient from a color array. setColors makes a
 * rounded-rectangle gradient and wraps it in an inset drawable with equal top and bottom insets,
 * keeping both in public fields.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

public class GradientSeekBar extends AppCompatSeekBar {
    public GradientDrawable gradientDrawable;
    public InsetDrawable insetDrawable;

    public GradientSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int[] colors) {
        // The dp values are scaled by the screen density, and the inset is rounded to whole
        // pixels. At density 2 the radius is 8 px and each inset is 40 px.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        this.gradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int inset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
        insetDrawable = new InsetDrawable(gradientDrawable, 0, inset, 0, inset);
    }
}
