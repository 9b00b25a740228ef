package app.handlers;

import us.evveno.android.calc.edu.R;

public class ResourceIds {

    public static final int[] attrSet91 = R.styleable.LegendView;
    public static final int[] attrSet99 = R.styleable.MLElementView;
    public static final int[] mathStyleAttrs = R.styleable.MathStyle;
    public static final int[] graphStyleAttrs = R.styleable.GraphStyle;
    public static final int[] tableStyleAttrs = R.styleable.TableStyle;
}
