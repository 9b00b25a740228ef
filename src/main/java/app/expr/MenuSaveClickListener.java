/*
 * Menu listener that holds an activity, a history Expression and an optional type; on click it
 * calls LibraryIntents.onSaveClick, which starts the library save screen and returns true.
 */
package app.expr;

import android.app.Activity;
import android.view.MenuItem;

import history.Expression;

public final class MenuSaveClickListener implements MenuItem.OnMenuItemClickListener
{
    public final String type;
    /**
     * Fixed at construction, so a click saves the history object given then.
     */
    public final Expression history;
    public final Activity activity;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return LibraryIntents.onSaveClick(this.activity, this.history, this.type, item);
    }

    public MenuSaveClickListener(Activity activity, Expression history, String type) {
        this.activity = activity;
        this.history = history;
        this.type = type;
    }
}
