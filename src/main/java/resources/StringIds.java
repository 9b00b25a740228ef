package resources;

import us.evveno.android.calc.edu.R;

public class StringIds {

    public static final int adNetworkId = R.string.adNetworkId;
}
