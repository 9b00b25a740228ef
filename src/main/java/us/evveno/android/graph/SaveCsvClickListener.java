/*
 * A menu click handler that opens the CSV export dialog for its table fragment and reports the
 * click as handled.
 */
package us.evveno.android.graph;

import android.view.MenuItem;

public final class SaveCsvClickListener implements MenuItem.OnMenuItemClickListener {
   public final Table2DFragment owner;

   public SaveCsvClickListener(Table2DFragment table2DFragment) {
      this.owner = table2DFragment;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem menuItem) {
      return Table2DFragment.showCsvExportDialog(this.owner, menuItem);
   }
}
