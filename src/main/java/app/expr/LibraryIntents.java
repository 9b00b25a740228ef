/*
 * Builds the intents that start LibraryPagerActivity with group 2, either to save a history
 * Expression or to open one, and the menu listeners that fire them. Save starts the screen with no
 * result expected. Open starts it for a result with request code 124.
 */
package app.expr;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import org.json.JSONException;

import history.Expression;
import us.evveno.android.lib.LibraryPagerActivity;

public abstract class LibraryIntents
{
    public static Intent buildSaveIntent(Activity activity, Expression history, String type)
    {
        final Intent intent = new Intent(activity, LibraryPagerActivity.class);

        intent.putExtra("group", 2);

        intent.putExtra("action", "save");

        // When type is null the type extra is left out entirely rather than stored as null.
        if (type != null) {
            intent.putExtra("type", type);
        }

        try {
            // The history travels as a JSON string; if serializing fails, the stack trace is
            // printed and the intent is still returned, only without a history extra.
            intent.putExtra("history", history.toJsonString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return intent;
    }

    public static MenuItem.OnMenuItemClickListener saveClickListener(Activity activity, Expression history, String type)
    {
        return new MenuSaveClickListener(activity, history, type);
    }

    public static Intent buildOpenIntent(Activity activity, String type)
    {
        final Intent intent = new Intent(activity, LibraryPagerActivity.class);

        intent.putExtra("group", 2);

        intent.putExtra("action", "open");

        if (type != null) {
            intent.putExtra("type", type);
        }

        return intent;
    }

    public static MenuItem.OnMenuItemClickListener openClickListener(Fragment fragment, String type)
    {
        return new MenuOpenClickListener(fragment, type);
    }

    public static boolean onSaveClick(Activity activity, Expression history, String type, MenuItem menuItem)
    {
        final Intent intent = buildSaveIntent(activity, history, type);
        activity.startActivity(intent);
        // Returning true marks the menu click as handled.
        return true;
    }

    public static boolean onOpenClick(Fragment fragment, String type, MenuItem menuItem)
    {
        final Intent intent = buildOpenIntent(fragment.getActivity(), type);
        // Because the fragment starts the activity, the result for request code 124 comes back to
        // the fragment.
        fragment.startActivityForResult(intent, 124);
        return true;
    }
}
