// Stand-in for the licensing library's layout ids (package ra, outside code), pointed at R.
package ra;

import us.evveno.android.R;

public final class n_2 {
    public static final int a = R.layout.license_check;
}
