package app.expr;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.AppServices;

public final class RefreshRunnable implements Runnable {
    public final FragmentActivity host;

    public RefreshRunnable(FragmentActivity host) {
        this.host = host;
    }

    /**
     * Holds the activity and hands it to AppServices.init each time it runs.
     */
    @Override
    public final void run() {
        AppServices.init(this.host);
    }
}
