package us.evveno.android.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import common.ConfigurationUtils;
import us.evveno.android.calc.edu.R;
import util.PreferenceUtils;

/**
 * Graph style setup
 */
public class GraphStyle {
    int backgroundColor;
    int gridColor;
    int axisColor;
    int textColor;
    int errorColor;
    float legendTextSize;
    float textSize;
    int[] seriesColors;

    /**
     * Gets graph style from theme style reference
     *
     * @param context application context
     * @param styleResource theme style reference
     * @return graph style
     */
    static GraphStyle fromStyleResource(Context context, int styleResource) {
        // The TypedArray is recycled once read; the style keeps only the values taken from it.
        TypedArray array = context.obtainStyledAttributes(styleResource, R.styleable.GraphStyle);
        GraphStyle style = readAttributes(context, array);
        array.recycle();
        return style;
    }

    /**
     * Gets graph style from attributes
     *
     * @param context application context
     * @param attributes attributes
     * @return graph style
     */
    static GraphStyle fromAttributes(Context context, AttributeSet attributes) {
        // Values missing from the attribute set fall back to the theme's graphStyle attribute,
        // then to the GraphStyle style.
        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.GraphStyle,
                R.attr.graphStyle, R.style.GraphStyle);
        GraphStyle style = readAttributes(context, array);
        array.recycle();
        return style;
    }

    private static GraphStyle readAttributes(Context context, TypedArray array) {
        GraphStyle style = new GraphStyle();
        // The indexes follow the attribute order in R.styleable.GraphStyle and must stay in step
        // with it. Missing values fall back to the given dimensions and colours.
        style.textSize = array.getDimension(R.styleable.GraphStyle_graphTextSize,
                context.getResources().getDimension(R.dimen.table_text_size));
        style.legendTextSize = array.getDimension(R.styleable.GraphStyle_graphLegendTextSize,
                context.getResources().getDimension(R.dimen.legend_text_size));
        style.backgroundColor = array.getColor(R.styleable.GraphStyle_graphBackgroundColor,
                ContextCompat.getColor(context, R.color.background_dark));
        style.gridColor = array.getColor(R.styleable.GraphStyle_graphAxisGridColor, 0xFF989898);
        style.textColor = array.getColor(R.styleable.GraphStyle_graphLabelColor, 0xFF505050);
        style.axisColor = array.getColor(R.styleable.GraphStyle_graphAxisColor,
                ContextCompat.getColor(context, R.color.secondary_dark));
        style.errorColor = array.getColor(R.styleable.GraphStyle_graphErrorColor,
                ContextCompat.getColor(context, R.color.colorError));
        // The series colour attribute must reference an array resource; entries that are not
        // colours read as 0.
        int arrayRef = array.getResourceId(R.styleable.GraphStyle_graphSeriesColors, 0);
        TypedArray arrayc = context.getResources().obtainTypedArray(arrayRef);
        int count = arrayc.length();
        style.seriesColors = new int[count];
        for (int i = 0; i < count; i++) {
            style.seriesColors[i] = arrayc.getColor(i, 0);
        }
        arrayc.recycle();
        return style;
    }

    /**
     * The style the theme settings name, as Table2DView reads its own: "default" (and any style
     * without themes allowed) follows the app's night mode; "custom" edits the given style with
     * the stored colours, a colour that fails to parse is skipped.
     */
    static GraphStyle fromPreferences(Context context, SharedPreferences sharedPreferences, GraphStyle style) {
        String graphStyleKey = PreferenceUtils.isThemeAllowed() ? sharedPreferences.getString("themeGraph2DStyle", "default") : "default";
        switch (graphStyleKey) {
            case "light":
                return fromStyleResource(context, R.style.GraphStyle_Light);
            case "dark":
                return fromStyleResource(context, R.style.GraphStyle_Dark);
            case "custom":
                style.backgroundColor = parseColor(sharedPreferences, "themeGraph2DBackgroundColor", style.backgroundColor);
                style.axisColor = parseColor(sharedPreferences, "themeGraph2DAxisColor", style.axisColor);
                for (int i = 0; i < style.seriesColors.length; i++) {
                    style.seriesColors[i] = parseColor(sharedPreferences, "themeGraph2DGraphColor" + i, style.seriesColors[i]);
                }
                return style;
            default:
                return fromStyleResource(context, ConfigurationUtils.isNightMode(context.getResources().getConfiguration())
                        ? R.style.GraphStyle_Dark : R.style.GraphStyle);
        }
    }

    private static int parseColor(SharedPreferences sharedPreferences, String key, int color) {
        String text = sharedPreferences.getString(key, null);
        if (text != null) {
            try {
                return Color.parseColor(text);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return color;
    }

    public boolean isLightBackground() {
        return androidx.core.graphics.ColorUtils.calculateLuminance(backgroundColor) > 0.5;
    }
}
