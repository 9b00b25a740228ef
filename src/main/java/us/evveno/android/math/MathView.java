/*
 * Draws the calculator rows and handles scrolling and taps. setResults takes the rows, renders
 * each expression once into formulas, and lays out tops, the cumulative row edges that onDraw,
 * rowAt, setOffsetY and scrollToOffset all read. loadSettings sets the paints from the math style
 * and the theme preferences. The MathViewCallback listener is told of taps at once, and of size or
 * visual-editing changes through posted tasks.
 */
package us.evveno.android.math;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cb.AppPrefs;
import cb.Preferences;
import formula.Dictionary;
import formula.ExpressionBuilder;
import formula.RenderContext;
import formula.RenderOptions;
import formula.RenderedExpression;
import ua.ColorValue;
import sa.CalcState;
import us.evveno.android.SettingsActivity;
import us.evveno.android.calc.edu.R;

/**
 * Shows the calculator's rows, each expression drawn as 2D math with its result (or its error)
 * below it, the selected row marked. Scrolls vertically; a tap selects a row.
 */
public class MathView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private boolean gridOn;
    private final GestureDetector gestures;
    private final Dictionary dictionary = new Dictionary();
    /**
     * Rows to draw. setResults always rebuilds formulas and tops with it, so index i means the
     * same row in all three.
     */
    private List<CalcState.Item> results = Collections.emptyList();
    private final List<RenderedExpression> formulas = new ArrayList<>();
    /**
     * tops[i] is the top of row i and tops[i+1] its bottom, in content coordinates; the length is
     * the row count plus 1, with tops[0] = 0. The starting value {0} gives an empty content height
     * before any results arrive.
     */
    private float[] tops = {0};
    /**
     * Index of the selected row; a value outside 0 to size-1 marks no row.
     */
    private int current;
    /**
     * Scroll position in pixels, kept by setOffsetY between 0 and the content height minus the
     * view height.
     */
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
        // 20sp converted to pixels, so the text follows the user's font scale.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textPaint.setTextSize(size);
        resultPaint.setTextSize(size);
        resultPaint.setTextAlign(Paint.Align.RIGHT);
        // Starting colours only; loadSettings replaces them with the style's colours.
        textPaint.setColor(Color.BLACK);
        resultPaint.setColor(Color.rgb(0, 0x40, 0x80));
        errorPaint.setTextSize(size);
        errorPaint.setTextAlign(Paint.Align.RIGHT);
        errorPaint.setColor(Color.rgb(0xc0, 0, 0));
        markPaint.setColor(Color.rgb(0xe0, 0xe8, 0xf0));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, which moves the content up, so it is
                // added to the offset.
                setOffsetY(offsetY + (int) dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    // The tap's view y plus offsetY gives its content y.
                    listener.select(rowAt(e.getY() + offsetY));
                }
                return true;
            }
        });
    }

    /**
     * The row at y (content coordinates), or the row count past the last one.
     */
    private int rowAt(float y) {
        int i = 0;
        // Linear scan: with tops {0, 60, 150}, a content y of 100 passes tops[1] and stops at
        // tops[2], giving row 1; a y of 200 gives 2, the row count.
        while (i < results.size() && y >= tops[i + 1]) {
            i++;
        }
        return i;
    }

    /**
     * The text as 2D math, or null when the renderer cannot lay it out.
     */
    private RenderedExpression render(String text) {
        // Blank rows and rows starting with // get no formula, so onDraw shows them as plain text.
        if (text.trim().isEmpty() || text.startsWith("//")) {
            return null;
        }
        try {
            ExpressionBuilder builder = new ExpressionBuilder(dictionary, null);
            builder.write(text);
            RenderedExpression e = builder.build();
            RenderOptions options = new RenderOptions();
            // The paint's current colour and size are copied now, so a later loadSettings only
            // affects formulas rendered after it.
            options.color = new ColorValue(textPaint.getColor());
            options.textSize = textPaint.getTextSize();
            options.editable = false;
            e.setOptions(options);
            e.layout(new RenderContext(getResources().getDisplayMetrics()), null);
            return e;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void setMathViewListener(MathViewCallback listener) {
        this.listener = listener;
    }

    public void setResults(List<CalcState.Item> results, int current) {
        this.results = results;
        this.current = current;
        formulas.clear();
        tops = new float[results.size() + 1];
        float line = textPaint.getFontSpacing();
        for (int i = 0; i < results.size(); i++) {
            RenderedExpression e = render(results.get(i).expression);
            formulas.add(e);
            // Each row is the formula's height (or one line for plain text) plus 1.5 lines for the
            // result and spacing: with a line of 30 and a formula 40 high, the row is 40 + 45 =
            // 85.
            tops[i + 1] = tops[i] + (e != null ? e.getBounds().height() : line) + line * 1.5f;
        }
        // keep the selected row in sight
        if (current >= 0 && current < results.size()
                && (tops[current] < offsetY || tops[current + 1] > offsetY + getHeight())) {
            // The row's bottom is aligned with the view's bottom; setOffsetY clamps the value, to
            // 0 when the content fits.
            setOffsetY((int) tops[current + 1] - getHeight());
        }
        invalidate();
    }

    public int getMathStyle() {
        return mathStyle;
    }

    /**
     * Colours of the calculator style (default, dark, light; "custom" over light) and its grid.
     */
    public void loadSettings(Preferences preferences) {
        // the theme screen stores these in the main settings, whichever workspace is shown
        SharedPreferences theme = AppPrefs.getPreferences(getContext());
        String style = theme.getString("themeCalcStyle", "default");
        // The style resource chosen here is also what getMathStyle reports.
        mathStyle = SettingsActivity.isDarkTheme(style, getContext(), false) ? R.style.MathStyle_Dark : R.style.MathStyle_Light;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mathStyle, R.styleable.MathStyle);
        // A missing attribute falls back to colour 0, which is fully transparent.
        setBackgroundColor(a.getColor(R.styleable.MathStyle_mathBackgroundColor, 0));
        errorPaint.setColor(a.getColor(R.styleable.MathStyle_mathErrorColor, 0));
        gridPaint.setColor(a.getColor(R.styleable.MathStyle_mathGridColor, 0));
        markPaint.setColor(a.getColor(R.styleable.MathStyle_mathMarkColor, 0));
        resultPaint.setColor(a.getColor(R.styleable.MathStyle_mathResultColor, 0));
        textPaint.setColor(a.getColor(R.styleable.MathStyle_mathTextColor, 0));
        // Recycled once all the colours have been read.
        a.recycle();
        gridOn = theme.getBoolean("themeCalcGridOn", true);
        if ("custom".equals(style)) {
            String text = theme.getString("themeCalcTextColor", null);
            String background = theme.getString("themeCalcBackgroundColor", null);
            String grid = theme.getString("themeCalcGridColor", null);
            if (text != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
                // one text colour serves both the expressions and the results.
                textPaint.setColor(Color.parseColor(text));
                resultPaint.setColor(Color.parseColor(text));
            }
            if (background != null) {
                setBackgroundColor(Color.parseColor(background));
            }
            if (grid != null) {
                gridPaint.setColor(Color.parseColor(grid));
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
            // Only a real change posts a reset, and posting runs it after the current event rather
            // than inside this call.
            post(new MathViewResetTask(listener));
        }
        this.visualEditing = visualEditing;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        // max is the content height minus the view height, floored at 0: content of 900 and a view
        // of 600 allow offsets from 0 to 300.
        int max = Math.max(0, (int) tops[tops.length - 1] - getHeight());
        this.offsetY = Math.max(0, Math.min(offsetY, max));
        invalidate();
    }

    /**
     * The content above the keyboard sheet is width x height now: the selected row stays in it.
     */
    public void scrollToOffset(int width, int height) {
        // With no selected row the bottom is 0, which never triggers a scroll.
        float bottom = current >= 0 && current < results.size() ? tops[current + 1] : 0;
        // This only scrolls down, when the selected row's bottom lies below the visible height:
        // bottom 800, offset 100 and height 500 give 700 > 500, and a new offset of 300.
        if (bottom - offsetY > height) {
            setOffsetY((int) bottom - height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // Posted, so the refresh runs after the layout pass with the new size.
            post(new MathViewRefreshTask(listener));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = textPaint.getFontSpacing();
        // Half the text size serves as the left and right margin.
        float pad = textPaint.getTextSize() / 2;
        for (int i = 0; i < results.size(); i++) {
            float top = tops[i] - offsetY;
            float bottom = tops[i + 1] - offsetY;
            // Rows wholly outside the view are skipped.
            if (bottom < 0 || top > getHeight()) {
                continue;
            }
            CalcState.Item item = results.get(i);
            if (i == current) {
                canvas.drawRect(0, top, getWidth(), bottom, markPaint);
            }
            if (gridOn) {
                canvas.drawLine(0, bottom, getWidth(), bottom, gridPaint);
            }
            RenderedExpression e = formulas.get(i);
            if (e != null) {
                RectF b = e.getBounds();
                canvas.save();
                // Moves the formula's bounds origin to pad from the left edge and a quarter line
                // below the row's top.
                canvas.translate(pad - b.left, top + line / 4 - b.top);
                e.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawText(item.expression, pad, top + line, textPaint);
            }
            // Results and errors sit half a line above the row's bottom, right-aligned at the pad.
            float y = bottom - line / 2;
            // An error is drawn instead of the result; an empty result draws nothing.
            if (item.error != null) {
                canvas.drawText(item.error.toString(), getWidth() - pad, y, errorPaint);
            } else if (!item.result.isEmpty()) {
                canvas.drawText("= " + item.result, getWidth() - pad, y, resultPaint);
            }
        }
    }
}
