package res;

import us.evveno.android.calc.edu.R;

public class Styleable {

    public static final int[] GraphStyleable = R.styleable.GraphStyle;
    public static final int[] TableStyle = R.styleable.TableStyle;
}
