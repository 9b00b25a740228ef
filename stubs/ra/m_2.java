// Stand-in for the licensing library's view ids (package ra, outside code), pointed at R.
package ra;

import us.evveno.android.R;

public final class m_2 {
    public static final int a = R.id.app_toolbar;
    public static final int b = R.id.licenseResultButton;
    public static final int c = R.id.licenseMessageText;
    public static final int d = R.id.licenseStatusText;
    public static final int e = R.id.licenseOfflineText;
    public static final int f = R.id.licenseLayout;
    public static final int g = R.id.licenseResult;
    public static final int h = R.id.licenseChecking;
    public static final int i = R.id.licenseOffline;
    public static final int j = R.id.licenseCloseButton;
    public static final int k = R.id.licenseRetryButton;
}
