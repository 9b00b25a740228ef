package app.handlers;

import android.view.View;

import us.evveno.android.FeedbackActivity;

/**
 * Forwards each click to FeedbackActivity.closeOnClick with the activity captured at
 * construction.
 */
public final class FeedbackClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackActivity.closeOnClick(activity, view);
    }
}
