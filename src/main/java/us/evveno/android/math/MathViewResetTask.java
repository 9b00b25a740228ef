/*
 * Runnable that calls reset on the given MathView.MathViewCallback, so that call can be posted or
 * scheduled.
 */
package us.evveno.android.math;

public final class MathViewResetTask implements Runnable {
    public final MathView.MathViewCallback callback;

    public MathViewResetTask(MathView.MathViewCallback mathViewCallback) {
        this.callback = mathViewCallback;
    }

    @Override
    public final void run() {
        this.callback.reset();
    }
}
