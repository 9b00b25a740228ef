/*
 * Draws a single LegendBase element and sizes itself to the element's bounds, with the width
 * capped by an optional maxWidth. Drawing, hit testing and the baseline are shifted by the bounds'
 * left and top, so the element's top-left corner sits at the view origin. setElement requests
 * layout only when a different element object is set; LegendItemView.bindItem invalidates
 * afterwards so the view is redrawn.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import edit.InteractiveElement;
import formula.LegendBase;
import us.evveno.android.calc.edu.R;

public class MLElementView extends View {
    private LegendBase element;
    /**
     * 0 means no cap; set from android:maxWidth in the constructor.
     */
    private int maxWidth;

    public MLElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MLElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MLElementView, defStyle, 0);
        maxWidth = values.getDimensionPixelSize(R.styleable.MLElementView_android_maxWidth, 0);
        values.recycle();
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the element
            result = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the element
            result = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
            // Unlike measureHeight, an AT_MOST limit is not applied here; only maxWidth caps the
            // width. For example, an element 300 px wide with maxWidth 200 measures 200.
            if (maxWidth > 0 && result > maxWidth) {
                result = maxWidth;
            }
        }

        return result;
    }

    /**
     * Converts x and y from stopAt's coordinates into this view's coordinates by subtracting each
     * ancestor's left and top until stopAt is reached, so stopAt must be an ancestor. For example,
     * with this view at left 40 inside a parent at left 10, x 100 becomes 50, and then the bounds
     * offset maps it into element space. The element must be an InteractiveElement.
     */
    public String hitTest(float x, float y, View stopAt) {
        String ret = null;
        if (element != null) {
            View v = this;
            do {
                x -= v.getLeft();
                y -= v.getTop();
                v = (View)v.getParent();
            } while (v != stopAt);
            RectF bounds = element.getBounds();
            LegendBase hit = ((InteractiveElement)element).hitElement(x + bounds.left, y + bounds.top, null);
            ret = hit != null ? hit.getName() : null;
        }
        return ret;
    }

    /**
     * The distance from the view's top to the element's base; for example, a base offset of 12 and
     * a bounds top of -8 give 20. Without an element it returns -1.
     */
    public int getBaseline() {
        int ret = -1;
        if (element != null) {
            ret = Math.round(element.getBaseOffset() - element.getBounds().top);
        }
        return ret;
    }

    public LegendBase getElement() {
        return element;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The element's rounded bounds replace the inherited minimum rather than being compared with
     * it.
     */
    protected int getSuggestedMinimumHeight() {
        int ret = super.getSuggestedMinimumHeight();
        if (element != null) {
            ret = Math.round(element.getBounds().height());
        }
        return ret;
    }

    protected int getSuggestedMinimumWidth() {
        int ret = super.getSuggestedMinimumWidth();
        if (element != null) {
            ret = Math.round(element.getBounds().width());
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (element != null) {
            RectF bounds = element.getBounds();
            // The reverse translate afterwards restores the canvas for any later drawing.
            canvas.translate(-bounds.left, -bounds.top);
            element.draw(canvas);
            canvas.translate(bounds.left, bounds.top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setElement(LegendBase element) {
        // Identity comparison, so an element changed in place needs the caller's invalidate
        // instead of a relayout.
        if (element != this.element) {
            this.element = element;
            requestLayout();
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

}
