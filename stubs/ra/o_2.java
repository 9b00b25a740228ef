// Stand-in for the licensing library's string ids (package ra, outside code), pointed at R.
package ra;

import us.evveno.android.R;

public final class o_2 {
    public static final int a = R.string.license_title;
    public static final int b = R.string.license_checking;
    public static final int c = R.string.license_result;
    public static final int d = R.string.license_no_result;
    public static final int e = R.string.license_offline;
}
