/*
 * Handles taps in the navigation drawer. The tapped item is mapped to an intent for the
 * calculator, the library or the graph screen. The listener then starts that screen and closes the
 * drawer. All graph and table modes share GraphActivity and are told apart by the "mode" extra.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import us.evveno.android.CalcActivity;
import us.evveno.android.GraphActivity;
import us.evveno.android.calc.edu.R;
import us.evveno.android.lib.LibraryPagerActivity;

/**
 * The drawer's menu: the calculator, the graph and table modes, and the library.
 */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;

    public NavigationItemListener(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Intent i;
        if (id == R.id.menuCalc) {
            i = new Intent(activity, CalcActivity.class);
        } else if (id == R.id.menuLibrary) {
            i = new Intent(activity, LibraryPagerActivity.class);
        } else {
            i = new Intent(activity, GraphActivity.class);
            // Example: menuTable3D gives "table3d"; any id not named here falls through to
            // "graph2d".
            i.putExtra("mode", id == R.id.menuGraph3D ? "graph3d" : id == R.id.menuTable2D ? "table2d"
                    : id == R.id.menuTable3D ? "table3d" : "graph2d");
        }
        // If the target is already in the task, the activities above it are finished, so moving
        // around the drawer does not keep growing the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        drawerLayout.closeDrawers();
        // Returning true marks the item as handled.
        return true;
    }
}
