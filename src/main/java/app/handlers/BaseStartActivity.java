/*
 * Start-screen base that runs the subclass's start tasks while AppState.launched is false, then
 * ends through finishStart. AppState.started records that finishStart ran and survives recreation
 * through the saved bundle. onStart uses both flags to choose between running the tasks, finishing
 * start, or just finishing.
 */
package app.handlers;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import util.AppState;
import util.Log2;

public abstract class BaseStartActivity extends FragmentActivity {
    private void finishStart() {
        Log2.d("StartActivity", "finishStart");
        if (shouldSkipStart()) {
            finish();
        }
        AppState.started = true;
    }

    public abstract boolean shouldSkipStart();

    @Override
    protected void onCreate(Bundle bundle) {
        Log2.d("StartActivity", "onCreate: " + bundle);
        super.onCreate(bundle);
        if (bundle != null) {
            AppState.started = bundle.getBoolean("started", false);
        } else {
            AppState.started = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("started", AppState.started);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.resumed = false;

        // After launch, a repeat onStart skips the tasks: finishStart runs if it has not run yet,
        // otherwise the activity just finishes.
        if (AppState.launched) {
            if (!AppState.started) {
                finishStart();
            } else {
                finish();
            }
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        runStartTasks();

        AppState.launched = true;
        // Keep the start screen up for at least 250 ms in total.
        long startTime = currentTimeMillis + 250 - System.currentTimeMillis();
        // Example: tasks taking 100 ms leave 150 ms of sleep, which blocks the thread calling
        // onStart; at 250 ms or more the value is zero or negative and no sleep happens.
        if (startTime > 0) {
            try {
                Thread.sleep(startTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        finishStart();
    }

    public abstract void runStartTasks();
}
