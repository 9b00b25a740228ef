/*
 * Shows the keyboard switch's state as its label: setChecked swaps between the shown and hidden
 * glyphs, and a new view starts in the shown state.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The switch that shows or hides the keyboard sheet; it reads "⌨ ▾" while the keyboard is shown
 * and "⌨ ▴" while it is hidden.
 */
public class KeyboardSwitchView extends AppCompatTextView {

    public KeyboardSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(true);
    }

    public void setChecked(boolean checked) {
        setText(checked ? "⌨ ▾" : "⌨ ▴");
    }
}
