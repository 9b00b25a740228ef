/*
 * A menu-item listener that hands the load-from-library action to a static method on CalcActivity,
 * holding the activity it acts for.
 */
package app.handlers;

import android.view.MenuItem;

import us.evveno.android.CalcActivity;

/**
 * Forwards menu clicks to onLoadFromLibraryClick; a true result consumes the click so no other
 * handler runs.
 */
public final class CalcLoadFromLibraryListener implements MenuItem.OnMenuItemClickListener {
    public final CalcActivity activity;

    public CalcLoadFromLibraryListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The boolean comes straight from onLoadFromLibraryClick; this class adds no handling of
        // its own.
        return CalcActivity.onLoadFromLibraryClick(activity, menuItem);
    }
}
