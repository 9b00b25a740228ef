/*
 * Builds a vertical column of LegendItemView rows from a LegendModel through an inner
 * ArrayAdapter, and hands each row the shared LegendController when the row is created. The two
 * theme methods recompute the fill and border colors from a graph or table background and switch
 * the adapter to a light or dark inflater, which only affects rows inflated afterwards. While
 * values are shown, vertical drags on the column become controller drags. A size change asks the
 * controller to reposition the legend.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;

import us.evveno.android.calc.edu.R;
import common.ConfigurationUtils;

/**
 * A vertical list of legend rows built from a LegendModel. While values are shown it draws a
 * translucent background; otherwise it composites its children at layerAlpha.
 */
public class LegendView extends LinearLayoutCompat {
    /**
     * Alpha from 0 to 255 for the background fill; the default is 0xE8.
     */
    private int backgroundAlpha;
    private int backgroundColor;
    /**
     * Alpha of the offscreen layer used while values are hidden; 0 turns the layer off.
     */
    private int layerAlpha;
    private int borderColor;
    private boolean light;
    /**
     * Created in the constructor after readAttributes, while light is still false.
     */
    private final ItemAdapter adapter;
    private Paint paint;
    private LegendController controller;
    private LegendModel model;
    private float lastTouchY;

    public LegendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.LegendView, defStyle, R.style.LegendView);
        readAttributes(values);
        values.recycle();
        adapter = new ItemAdapter(context, R.layout.legend_item);
        setOrientation(VERTICAL);
    }

    /**
     * These static accessors let the inner adapter read the outer view's fields.
     */
    static LegendController controllerOf(LegendView view) {
        return view.controller;
    }

    static boolean isLight(LegendView view) {
        return view.light;
    }

    static int borderColorOf(LegendView view) {
        return view.borderColor;
    }

    /**
     * Rereads the default style, which resets both alphas and replaces the Paint, and then sets
     * the colors. A background with luminance above 0.5 counts as light. The fill is blended 4%
     * and the border 10% toward black on light backgrounds, and toward white otherwise; for
     * example, a white background blends toward black.
     */
    void applyGraphTheme(GraphStyle theme) {
        TypedArray values = getContext().obtainStyledAttributes(R.style.LegendView, R.styleable.LegendView);
        readAttributes(values);
        values.recycle();

        light = androidx.core.graphics.ColorUtils.calculateLuminance(theme.backgroundColor) > 0.5;
        backgroundColor = androidx.core.graphics.ColorUtils.blendARGB(theme.backgroundColor, light ? Color.BLACK : Color.WHITE, 0.04f);
        paint.setColor(backgroundColor);
        paint.setAlpha(backgroundAlpha);
        borderColor = androidx.core.graphics.ColorUtils.blendARGB(theme.backgroundColor, light ? Color.BLACK : Color.WHITE, 0.1f);
        adapter.updateInflater(light);
    }

    /**
     * Same derivation as applyGraphTheme, using the table style's background.
     */
    void applyElementTheme(TableStyle theme) {
        TypedArray values = getContext().obtainStyledAttributes(R.style.LegendView, R.styleable.LegendView);
        readAttributes(values);
        values.recycle();

        light = androidx.core.graphics.ColorUtils.calculateLuminance(theme.backgroundColor) > 0.5;
        backgroundColor = androidx.core.graphics.ColorUtils.blendARGB(theme.backgroundColor, light ? Color.BLACK : Color.WHITE, 0.04f);
        paint.setColor(backgroundColor);
        paint.setAlpha(backgroundAlpha);
        borderColor = androidx.core.graphics.ColorUtils.blendARGB(theme.backgroundColor, light ? Color.BLACK : Color.WHITE, 0.1f);
        adapter.updateInflater(light);
    }

    /**
     * Replaces the Paint each time, so its color must be set afterwards; until a theme is applied,
     * the Paint keeps its default color. setWillNotDraw(false) lets onDraw run for this layout.
     */
    protected void readAttributes(TypedArray a) {
        backgroundAlpha = a.getColor(R.styleable.LegendView_legendBackgroundAlpha, 0xE8);
        layerAlpha = a.getColor(R.styleable.LegendView_legendLayerAlpha, 96);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Every child must contain a view with id item, because it is rebound without a null check.
     */
    public void refreshItems() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View elementView = getChildAt(i);
            LegendItemView itemView = elementView.findViewById(R.id.item);
            itemView.bindItem();
        }
    }

    /**
     * Rebuilds every row from scratch with a null convertView, so each row is inflated with the
     * current inflater. Rows take the controller at creation, so setController must come before
     * this call; model must not be null.
     */
    public void setModel(LegendModel model) {
        this.model = model;
        adapter.clear();
        for (LegendModel.LegendItem i : model.items) {
            adapter.add(i);
        }
        removeAllViews();
        for (int i = 0; i < model.items.size(); i++) {
            View itemView = adapter.getView(i, null, this);
            addView(itemView);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While values are hidden, the children are drawn into an offscreen layer and composited
        // at layerAlpha; for example, 96 gives about 38% opacity.
        boolean clip = model != null && !model.isShowValues() && layerAlpha != 0;
        if (clip) {
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), layerAlpha, Canvas.ALL_SAVE_FLAG);
        }
        super.dispatchDraw(canvas);
        if (clip) {
            canvas.restore();
        }
    }

    public LegendController getController() {
        return controller;
    }

    /**
     * With more than one row this returns the last row's height, otherwise the whole view's
     * height.
     */
    public int getMinHeight() {
        int numChild = getChildCount();
        return numChild > 1 ? getChildAt(numChild - 1).getHeight() : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null && model.isShowValues()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored: both axes are measured UNSPECIFIED, so the legend takes
        // its content's natural size.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(measureSpec, measureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (controller != null) {
            controller.position();
        }
    }

    /**
     * Active only while values are shown, and needs a controller. On down, a scroll starts only if
     * y is at or above height minus scrollY. Moves send lastTouchY minus y, which is not updated,
     * so each move reports the offset from the down point; for example, a down at 100 and a move
     * at 80 send 20. Moves are consumed even when dy is 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (model != null && model.isShowValues()) {
            final int action = ev.getActionMasked();
            float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = y;
                    if (y <= getHeight() - getScrollY()) {
                        controller.beginScroll();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                   int dy = (int)(lastTouchY - y);
                    if (dy != 0) {
                        controller.drag(0, dy);
                    }
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setController(LegendController controller) {
        this.controller = controller;
    }

    private class ItemAdapter extends ArrayAdapter<LegendModel.LegendItem> implements View.OnClickListener {
        private final int itemLayout;
        private LayoutInflater inflater;

        ItemAdapter(Context context, int itemLayout) {
            super(context, itemLayout);
            this.itemLayout = itemLayout;
            updateInflater(isLight(LegendView.this));
        }

        // Wraps the context in the opposite Material3 theme when the legend background does not match the night mode
        void updateInflater(boolean light) {
            Context context = getContext();
            Configuration config = context.getResources().getConfiguration();
            // For example, a light legend background under night mode inflates rows with the
            // Material3 Light theme, and a dark one in day mode uses Dark.
            context = (light != !ConfigurationUtils.isNightMode(config)) ?
                    (light ? new ContextThemeWrapper(context, R.style.Theme_Material3_Light) : new ContextThemeWrapper(context, R.style.Theme_Material3_Dark)) : context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LegendModel.LegendItem item = getItem(position);
            int layoutId = item != null && item.layoutId != 0 ? item.layoutId : itemLayout;
            View convert = convertView;
            if (convert == null) {
                convert = inflater.inflate(layoutId, parent, false);
            }
            LegendItemView itemView = convert.findViewById(R.id.item);
            itemView.setItem(item);
            itemView.setController(controllerOf(LegendView.this));

            AppCompatSpinner spinner = convert.findViewById(R.id.type);
            if (spinner != null) {
                Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(spinner.getPopupBackground());
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, borderColorOf(LegendView.this));
                spinner.setPopupBackgroundDrawable(drawable);
            }
            return convert;
        }

        @Override
        public void onClick(View v) {
            // The view is cast to LegendItemView, and its item is reported with a null hit name.
            LegendItemView itemView = (LegendItemView)v;
            if (controllerOf(LegendView.this) != null) {
                controllerOf(LegendView.this).onItemTapped(itemView.getItem(), null);
            }
        }
    }
}
