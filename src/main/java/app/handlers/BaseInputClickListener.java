/*
 * Click listener that forwards every click, with the activity given at construction, to the static
 * BaseActivity.onInputClick.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.BaseActivity;

public final class BaseInputClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BaseInputClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.onInputClick(activity, view);
    }
}
