package app.expr;

import androidx.fragment.app.FragmentActivity;

import us.evveno.android.lib.LibraryFragment;

public final class SyncRunnable implements Runnable {
    public final FragmentActivity host;

    public SyncRunnable(FragmentActivity host) {
        this.host = host;
    }

    /**
     * Hands the held activity to runSync each time it runs.
     */
    @Override
    public final void run() {
        LibraryFragment.runSync(this.host);
    }
}
