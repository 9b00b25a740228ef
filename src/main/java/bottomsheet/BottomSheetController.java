/*
 * Keeps four things in step: the sheet's visibility, the checked state of the switch, whether the
 * Back callback is enabled, and the listener's notification; show and hide change all four
 * together. The switch toggles between those two methods, and layout changes report the width
 * together with the line where the content above should end. getBottomLine lets callers measure
 * how much of a view the shown sheet covers.
 */
package bottomsheet;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import app.handlers.KeyboardPanelController;
import us.evveno.android.view.KeyboardSwitchView;

/**
 * The sheet at the bottom of the screen that holds the keyboard. The switch shows and hides it;
 * Back hides it while it is shown. The listener learns the size left to the content above it.
 */
public class BottomSheetController {
    private final View sheet;
    private final KeyboardSwitchView switchView;
    private KeyboardPanelController keyboardController;
    private Listener listener;
    private View navBarInset;
    /**
     * Starts enabled; after that, show and hide switch it, so it consumes Back only while the
     * sheet is visible. It takes effect only once registered with a dispatcher through
     * getBackCallback.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            hide();
        }
    };

    /**
     * Calc and Graph each take one name of the two events; the other name passes it on.
     */
    public interface Listener {
        /** The content above the sheet is width x height now. */
        default void setScroll(int width, int height) {
            // By default this forwards to onSizeChanged, so a listener may override either name;
            // if it overrides neither, the event is ignored.
            onSizeChanged(width, height);
        }

        default void onSizeChanged(int width, int height) {
        }

        /** The sheet, and with it the keyboard, was shown or hidden. */
        default void onKeypadVisibilityChanged(boolean shown) {
        }
    }

    public BottomSheetController(View sheet, KeyboardSwitchView switchView) {
        this.sheet = sheet;
        this.switchView = switchView;
        // The switch is optional; without one, the sheet changes only through show, hide and Back.
        if (switchView != null) {
            switchView.setOnClickListener(v -> {
                if (isShown()) {
                    hide();
                } else {
                    show();
                }
            });
        }
        sheet.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Only changes to top or bottom notify; a width change alone, with the same top and
            // bottom, does not.
            if (listener != null && (t != ot || b != ob)) {
                // The reported height is the sheet's top when it is shown and its bottom
                // otherwise, in parent coordinates; e.g. a sheet spanning 1200 to 1800 reports
                // 1200 while shown and 1800 while hidden.
                listener.setScroll(r - l, isShown() ? t : b);
            }
        });
    }

    public void setKeyboardController(KeyboardPanelController keyboardController) {
        this.keyboardController = keyboardController;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNavBarInset(View navBarInset) {
        this.navBarInset = navBarInset;
    }

    public OnBackPressedCallback getBackCallback() {
        return backCallback;
    }

    private boolean isShown() {
        // Only VISIBLE counts as shown; INVISIBLE is treated as hidden, just like GONE.
        return sheet.getVisibility() == View.VISIBLE;
    }

    /** How far the shown sheet reaches over the bottom of the view: 0 where it covers none of it. */
    public int getBottomLine(View view) {
        // Both positions are taken in window coordinates, so views in different parents compare
        // correctly.
        int[] sheetAt = new int[2];
        int[] viewAt = new int[2];
        sheet.getLocationInWindow(sheetAt);
        view.getLocationInWindow(viewAt);
        // Example: a view at top 100 with height 900 ends at 1000, and a sheet top at 800 gives
        // 200; a sheet top at 1100 gives -100, which is clamped to 0.
        return isShown() ? Math.max(0, viewAt[1] + view.getHeight() - sheetAt[1]) : 0;
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the sheet takes no layout space and the content above can
        // grow into it.
        sheet.setVisibility(View.GONE);
        backCallback.setEnabled(false);
        if (switchView != null) {
            switchView.setChecked(false);
        }
        // The listener is told last, after the switch and the Back state already match the new
        // visibility.
        if (listener != null) {
            listener.onKeypadVisibilityChanged(false);
        }
    }

    public void show() {
        sheet.setVisibility(View.VISIBLE);
        backCallback.setEnabled(true);
        if (switchView != null) {
            switchView.setChecked(true);
        }
        if (listener != null) {
            listener.onKeypadVisibilityChanged(true);
        }
    }
}
