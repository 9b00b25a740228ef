package app.handlers;

import android.view.MenuItem;

import us.evveno.android.CalcActivity;

/**
 * Forwards menu clicks to onLoadFromLibraryClick; a true result consumes the click so no other
 * handler runs.
 */
public final class CalcMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final CalcActivity activity;

    public CalcMenuItemListener(CalcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return CalcActivity.onLoadFromLibraryClick(activity, menuItem);
    }
}
