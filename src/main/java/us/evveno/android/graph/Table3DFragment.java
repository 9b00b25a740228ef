/*
 * Graph fragment for the 3D table mode. It supplies its own layout, default expression, history
 * name, mode and title, and adjusts the shared options menu. The menu offers a switch to 2D table
 * mode through the host activity. That item is hidden when the activity asks for mode menus to be
 * hidden, and all other items go to the base fragment.
 */
package us.evveno.android.graph;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.calc.edu.R;

public class Table3DFragment extends GraphFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_table3d, menu);

        MenuItem graph2dMenu = menu.findItem(R.id.menuGraph2D);
        graph2dMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);

        // hide the second entry of the save submenu
        SubMenu saveMenu = menu.findItem(R.id.menuSave).getSubMenu();
        // getItem(1) needs the save submenu to hold at least two entries after the base setup, or
        // it throws.
        saveMenu.getItem(1).setVisible(false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.table3d_view, container, false);
        return view;
    }

    @Override public String getDefaultExpression() {
        return "sin(xy)";
    }

    @Override public String getHistoryName() {
        return "graph3d_history";
    }

    @Override public GraphMode getType() {
        return GraphMode.table3d;
    }

    @Override public int getTitleResId() {
        return R.string.table3d_name;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuGraph2D) {
            // The mode is passed by its enum name, and the click is consumed here instead of
            // reaching the base fragment.
            activity.setGraphMode(GraphMode.table2d.name());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // The switch item is hidden only while the activity asks for it; nothing in this method
        // makes it visible again.
        if (activity.shouldHideModeMenu()) {
            MenuItem graph2dItem = menu.findItem(R.id.menuGraph2D);
            graph2dItem.setVisible(false);
        }
    }
}
