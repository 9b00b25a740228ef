/*
 * Menu-item listener that pairs an activity with one Intent fixed at construction; each click
 * passes that same Intent and the item to CalcActivity.onShareIntentPrepare, whose boolean is
 * returned.
 */
package app.handlers;

import android.content.Intent;
import android.view.MenuItem;

import us.evveno.android.CalcActivity;

public final class CalcIntentMenuListener implements MenuItem.OnMenuItemClickListener {
    public final CalcActivity activity;

    public final Intent intent;

    public CalcIntentMenuListener(CalcActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return CalcActivity.onShareIntentPrepare(activity, intent, menuItem);
    }
}
