/*
 * A menu-item listener that hands the load-as-text action to a static method on CalcActivity,
 * holding the activity it acts for.
 */
package app.handlers;

import android.view.MenuItem;

import us.evveno.android.CalcActivity;

/**
 * Forwards menu clicks to onLoadAsTextClick; a true result consumes the click so no other handler
 * runs.
 */
public final class CalcLoadAsTextListener implements MenuItem.OnMenuItemClickListener {
    public final CalcActivity activity;

    public CalcLoadAsTextListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The boolean comes straight from onLoadAsTextClick; this class does no handling of its
        // own.
        return CalcActivity.onLoadAsTextClick(activity, menuItem);
    }
}
