package us.evveno.android.lib;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

    /** Pads the toolbar by the status bar's height. */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, 0);
        return insets;
    }

    public static boolean handleMenuItem(LibraryBaseActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.menuExport) {
            new TextExportTask(activity).execute();
            return true;
        }
        return false;
    }
}
