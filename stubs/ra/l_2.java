// Stand-in for the licensing library's drawable ids (package ra, outside code), pointed at R.
package ra;

import us.evveno.android.R;

public final class l_2 {
    public static final int a = R.drawable.abc_ic_ab_back_material;
}
