package res;

import us.evveno.android.calc.edu.R;

public class BannerIds {

    public static final int adBanner = R.id.adBanner;
}
