/*
 * Calls the static Table2DView.noopHook whenever a popup window is dismissed.
 */
package us.evveno.android.graph;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    @Override
    public final void onDismiss() {
        Table2DView.noopHook();
    }
}
