/*
 * Result callback that casts each result to Uri for CalcActivity.onLoadUriResult; a null result
 * reaches it as null, and a non-Uri value throws ClassCastException.
 */
package app.handlers;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import us.evveno.android.CalcActivity;

public final class CalcUriObserver implements ActivityResultCallback {
    public final CalcActivity activity;

    public CalcUriObserver(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        CalcActivity.onLoadUriResult(activity, (Uri) result);
    }
}
