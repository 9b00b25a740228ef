/*
 * Shared setup for the library screens. setToolbar makes the toolbar the action bar and pads it
 * through an InsetsListener that ends in applyWindowInsets. addMenu adds the export item, whose
 * MenuClickListener ends in handleMenuItem. openEditor pushes an editor fragment onto the back
 * stack over the list.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.expr.InsetsListener;
import app.expr.MenuClickListener;
import app.expr.TextExportTask;
import us.evveno.android.common.R;

/**
 * Base of the library screen: a toolbar that keeps clear of the status bar, and the library menu
 * (export).
 */
public class LibraryBaseActivity extends AppCompatActivity {

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new InsetsListener());
    }

    public void addMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menuExport, Menu.NONE, R.string.library_export)
                .setOnMenuItemClickListener(new MenuClickListener(this));
    }

    /**
     * Shows the editor of an item of the group over the list; id -1 edits a new item, whose name
     * starts as name.
     */
    public void openEditor(int group, long id, String name) {
        // Group 0 opens a ConstantFragment, group 1 a FunctionFragment, and any other value an
        // ExpressionEditFragment.
        Fragment editor = group == 0 ? new ConstantFragment() : group == 1 ? new FunctionFragment() : new ExpressionEditFragment();
        // The editor's arguments start as a copy of the activity's extras, so keys such as
        // "action" reach it; "id" and "name" then override any extras with the same keys.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putLong("id", id);
        args.putString("name", name);
        editor.setArguments(args);
        // addToBackStack lets close() or Back pop the editor, and the back stack count is what
        // LibraryListFragment reads as isEditing.
        getSupportFragmentManager().beginTransaction().replace(R.id.editor, editor).addToBackStack(null).commit();
    }

    /** Pads the toolbar by the status bar's height. */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The bottom padding is zero; the insets are returned, not consumed, so other views still
        // receive them.
        view.setPadding(bars.left, bars.top, bars.right, 0);
        return insets;
    }

    public static boolean handleMenuItem(LibraryBaseActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.menuExport) {
            new TextExportTask(activity).execute();
            return true;
        }
        // Other items are left to the caller's default handling.
        return false;
    }
}
