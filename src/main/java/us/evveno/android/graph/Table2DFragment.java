/*
 * The 2D table screen: a graph fragment with default expression "sin x", history "graph_history",
 * and its own layout and menu. Its menu offers a switch to the 3D table. It also turns the second
 * entry of the save submenu into "save as CSV", which opens an export dialog built over the
 * fragment's Table2DView.
 */
package us.evveno.android.graph;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;

import common.ExportDialogs;
import export.CsvExporter;
import us.evveno.android.calc.edu.R;

public class Table2DFragment extends GraphFragment {

   /**
    * This is static so SaveCsvClickListener can call it. It casts mGraphView, so the inflated view
    * must be a Table2DView, and it always returns true.
    */
   public static boolean showCsvExportDialog(Table2DFragment table2DFragment, MenuItem menuItem) {
      Table2DView table2DView = (Table2DView) table2DFragment.mGraphView;
      CsvExporter csvExporter = new CsvExporter(table2DFragment.activity, table2DView);
      ExportDialogs.createDialog(table2DFragment.activity, csvExporter).show();
      return true;
   }

   @Override public String getDefaultExpression() {
      return "sin x";
   }

   @Override public String getHistoryName() {
      return "graph_history";
   }

   @Override public int getTitleResId() {
      return R.string.table_name;
   }

   @Override
   public GraphFragment.GraphMode getType() {
      return GraphFragment.GraphMode.table2d;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
      menuInflater.inflate(R.menu.options_table2d, menu);
      menu.findItem(R.id.menuGraph3D).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      super.onCreateOptionsMenu(menu, menuInflater);
      // This runs after the super call, so the save item and its submenu, which must have at least
      // two entries, are in the menu by then.
      MenuItem findItem = menu.findItem(R.id.menuSave);
      MenuItem item = findItem.getSubMenu().getItem(1);
      item.setTitle(R.string.save_table_as_csv_menu);
      item.setOnMenuItemClickListener(new SaveCsvClickListener(this));
      // Any action provider on the entry is cleared, leaving its handling to the click listener
      // set above.
      MenuItemCompat.setActionProvider(item, null);
   }

   @Override
   public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle bundle) {
      return inf.inflate(R.layout.table2d_view, parent, false);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menuGraph3D) {
         // The switch goes through the activity by mode name.
         activity.setGraphMode(GraphFragment.GraphMode.table3d.name());
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      // The activity decides whether the switch to 3D is offered.
      if (activity.shouldHideModeMenu()) {
         menu.findItem(R.id.menuGraph3D).setVisible(false);
      }
   }
}
