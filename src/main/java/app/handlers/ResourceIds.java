package app.handlers;

import us.evveno.android.calc.edu.R;

/**
 * Attribute sets of the styles the settings and the views read by index.
 */
public class ResourceIds {
    /** 1 background, 5 grid, 9 text. */
    public static final int[] mathStyleAttrs = R.styleable.MathStyle;
    /** 0 axis, 1 grid, 2 background. */
    public static final int[] graphStyleAttrs = R.styleable.GraphStyle;
    /** 1 background, 3 grid, 5 rule, 6 text. */
    public static final int[] tableStyleAttrs = R.styleable.TableStyle;
    /** 0 background alpha, 1 layer alpha. */
    public static final int[] attrSet91 = R.styleable.LegendView;
    /** 0 max width. */
    public static final int[] attrSet99 = R.styleable.MLElementView;
}
