/*
 * Menu click handler that starts its stored intent from the fragment for a result with request
 * code 123 and always reports the click as handled.
 */
package us.evveno.android.graph;

import android.content.Intent;
import android.view.MenuItem;

public final class IntentMenuListener implements MenuItem.OnMenuItemClickListener {
    public final GraphFragment fragment;
    public final Intent intent;

    public IntentMenuListener(GraphFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override public final boolean onMenuItemClick(MenuItem menuItem) {
        fragment.startActivityForResult(intent, 123);
        return true;
    }
}
