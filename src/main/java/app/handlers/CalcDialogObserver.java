/*
 * Result callback that keeps one CalcActivity and hands it, together with each result, to a static
 * handler.
 */
package app.handlers;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import us.evveno.android.CalcActivity;

/**
 * Casts each result to ActivityResult before passing it to onLibraryResult.
 */
public final class CalcDialogObserver implements ActivityResultCallback {
    public final CalcActivity activity;

    public CalcDialogObserver(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A null result passes the cast and reaches onLibraryResult as null; any other
        // non-ActivityResult type throws ClassCastException here.
        CalcActivity.onLibraryResult(activity, (ActivityResult) result);
    }
}
