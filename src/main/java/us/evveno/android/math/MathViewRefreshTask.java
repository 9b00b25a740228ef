/*
 * Runnable that calls refresh on the given MathView.MathViewCallback, so that call can be posted
 * or scheduled.
 */
package us.evveno.android.math;

public final class MathViewRefreshTask implements Runnable {
    public final MathView.MathViewCallback callback;

    public MathViewRefreshTask(MathView.MathViewCallback mathViewCallback) {
        this.callback = mathViewCallback;
    }

    @Override
    public final void run() {
        this.callback.refresh();
    }
}
