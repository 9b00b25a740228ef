/*
 * Long-click listener that hands each long press to BaseActivity.onDeleteLongClick with the
 * activity captured at construction, returning that method's boolean as the consumed flag.
 */
package app.handlers;

import android.view.View;

import us.evveno.android.BaseActivity;

public final class BaseDeleteLongClickListener implements View.OnLongClickListener {
    public final BaseActivity activity;

    public BaseDeleteLongClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        return BaseActivity.onDeleteLongClick(activity, view);
    }
}
