package resources;

import us.evveno.android.calc.edu.R;

public class ViewIds {

    public static final int adContainer = R.id.adContainer;
}
