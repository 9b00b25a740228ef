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
    @Override public void onCreateGraph(Bundle savedInstanceState) {
        super.onCreateGraph(savedInstanceState);
    }

    @Override public void onCreateGraphMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_table3d, menu);

        // options_table3d must contain menuGraph2D, or findItem returns null and the next line
        // throws.
        MenuItem graph2dMenu = menu.findItem(R.id.menuGraph2D);
        graph2dMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateGraphMenu(menu, inflater);

        // hide the second entry of the save submenu
        SubMenu saveMenu = menu.findItem(R.id.menuSave).getSubMenu();
        // Index 1 needs the save submenu to hold at least two items, otherwise getItem throws.
        saveMenu.getItem(1).setVisible(false);
    }

    @Override public View onCreateGraphView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.table3d_view, container, false);
        return view;
    }

    @Override public String getDefaultExpression() {
        return "sin(xy)";
    }

    @Override public String getHistoryKey() {
        return "graph3d_history";
    }

    @Override public GraphMode getTableType() {
        return GraphMode.table3d;
    }

    @Override public int getNameResId() {
        return R.string.table3d_name;
    }

    @Override public boolean onGraphMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuGraph2D) {
            // This only records table2d as the startup graph. Returning true marks the click as
            // handled.
            graphPrefs.setStartupGraph(GraphMode.table2d.name());
            return true;
        } else {
            return super.onGraphMenuItemSelected(item);
        }
    }

    @Override public void onPrepareGraphMenu(Menu menu) {
        // The item is only hidden here. This method never shows it again once the preference is
        // set.
        if (graphPrefs.isGraph2DHidden()) {
            MenuItem graph2dItem = menu.findItem(R.id.menuGraph2D);
            graph2dItem.setVisible(false);
        }
    }
}
