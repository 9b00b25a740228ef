/*
 * A popup dismiss handler that only calls Table2DView.noopHook2.
 */
package us.evveno.android.graph;

import android.widget.PopupWindow;

public final class Table2DPopupDismissListener implements PopupWindow.OnDismissListener {
   @Override
   public final void onDismiss() {
      Table2DView.noopHook2();
   }
}
