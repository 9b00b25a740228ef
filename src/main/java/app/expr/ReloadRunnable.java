package app.expr;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.AppServices;

public final class ReloadRunnable implements Runnable {
    public final FragmentActivity host;

    public ReloadRunnable(FragmentActivity host) {
        this.host = host;
    }

    /**
     * Hands the held activity to AppServices.init each time it runs.
     */
    @Override
    public final void run() {
        AppServices.init(this.host);
    }
}
