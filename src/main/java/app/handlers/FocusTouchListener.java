/*
 * Touch listener that binds a controller, a context and one EditText, then passes them with each
 * touched view and event to KeyboardPanelController.handleTouch.
 */
package app.handlers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class FocusTouchListener implements View.OnTouchListener {
    public final KeyboardPanelController helper;
    public final Context context;

    public final EditText editText;

    public FocusTouchListener(KeyboardPanelController keyboardPanelController, Context context, EditText editText) {
        this.helper = keyboardPanelController;
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true marks the touch as consumed, so the view's own touch handling does not
        // run.
        return KeyboardPanelController.handleTouch(helper, context, editText, view, motionEvent);
    }
}
