package us.evveno.android.math;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

import cb.Preferences;
import sa.CalcState;

/**
 * Shows the calculator's rows, each expression with its result (or its error) below it, the
 * selected row marked. Scrolls vertically; a tap selects a row.
 */
public class MathView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint();
    private final GestureDetector gestures;
    private List<CalcState.Item> results = Collections.emptyList();
    private int current;
    private int offsetY;
    private int mathStyle;
    private boolean visualEditing;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MathViewCallback listener;

    /**
     * What the view asks of its controller.
     */
    public interface MathViewCallback {
        void refresh();

        void reset();

        void select(int index);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textPaint.setTextSize(size);
        resultPaint.setTextSize(size);
        resultPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.BLACK);
        resultPaint.setColor(Color.rgb(0, 0x40, 0x80));
        errorPaint.setTextSize(size);
        errorPaint.setTextAlign(Paint.Align.RIGHT);
        errorPaint.setColor(Color.rgb(0xc0, 0, 0));
        markPaint.setColor(Color.rgb(0xe0, 0xe8, 0xf0));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                setOffsetY(offsetY + (int) dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.select((int) ((e.getY() + offsetY) / rowHeight()));
                }
                return true;
            }
        });
    }

    private float rowHeight() {
        return textPaint.getFontSpacing() * 2.5f;
    }

    public void setMathViewListener(MathViewCallback listener) {
        this.listener = listener;
    }

    public void setResults(List<CalcState.Item> results, int current) {
        this.results = results;
        this.current = current;
        // keep the selected row in sight
        float top = current * rowHeight();
        if (top < offsetY || top + rowHeight() > offsetY + getHeight()) {
            setOffsetY((int) (top + rowHeight()) - getHeight());
        }
        invalidate();
    }

    public int getMathStyle() {
        return mathStyle;
    }

    /**
     * Colours of the "custom" calculator theme (themeCalcTextColor, themeCalcBackgroundColor).
     */
    public void loadSettings(Preferences preferences) {
        if ("custom".equals(preferences.getString("themeCalcStyle", "default"))) {
            String text = preferences.getString("themeCalcTextColor", null);
            String background = preferences.getString("themeCalcBackgroundColor", null);
            if (text != null) {
                textPaint.setColor(Color.parseColor(text));
                resultPaint.setColor(Color.parseColor(text));
            }
            if (background != null) {
                setBackgroundColor(Color.parseColor(background));
            }
        }
        invalidate();
    }

    /**
     * The view keeps nothing beyond its offset, which the history stores.
     */
    public void saveSettings(SharedPreferences preferences) {
    }

    public void setVisualEditing(boolean visualEditing) {
        if (this.visualEditing != visualEditing && listener != null) {
            post(new MathViewResetTask(listener));
        }
        this.visualEditing = visualEditing;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        int max = Math.max(0, (int) (results.size() * rowHeight()) - getHeight());
        this.offsetY = Math.max(0, Math.min(offsetY, max));
        invalidate();
    }

    /**
     * The content above the keyboard sheet is width x height now: the selected row stays in it.
     */
    public void scrollToOffset(int width, int height) {
        float bottom = (current + 1) * rowHeight();
        if (bottom - offsetY > height) {
            setOffsetY((int) bottom - height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            post(new MathViewRefreshTask(listener));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = rowHeight();
        float pad = textPaint.getTextSize() / 2;
        for (int i = 0; i < results.size(); i++) {
            float top = i * h - offsetY;
            if (top + h < 0 || top > getHeight()) {
                continue;
            }
            CalcState.Item item = results.get(i);
            if (i == current) {
                canvas.drawRect(0, top, getWidth(), top + h, markPaint);
            }
            canvas.drawText(item.expression, pad, top + textPaint.getFontSpacing(), textPaint);
            if (item.error != null) {
                canvas.drawText(item.error.toString(), getWidth() - pad, top + 2 * textPaint.getFontSpacing(), errorPaint);
            } else if (!item.result.isEmpty()) {
                canvas.drawText("= " + item.result, getWidth() - pad, top + 2 * textPaint.getFontSpacing(), resultPaint);
            }
        }
    }
}
