/*
 * Focus listener that stores a controller, a validate flag, a key and a validation callback, and
 * passes all four, with the view and its new focus state, to
 * KeyboardPanelController.handleFocusChange.
 */
package app.handlers;

import android.view.View;

import validation.ValidationCallback;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final KeyboardPanelController helper;

    /**
     * Fixed at construction; changing whether validation runs for a field needs a new listener.
     */
    public final boolean shouldValidate;

    public final String key;

    public final ValidationCallback callback;

    public FocusChangeListener(KeyboardPanelController keyboardPanelController, boolean shouldValidate, String key, ValidationCallback validationCallback) {
        this.helper = keyboardPanelController;
        this.shouldValidate = shouldValidate;
        this.key = key;
        this.callback = validationCallback;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        KeyboardPanelController.handleFocusChange(helper, shouldValidate, key, callback, view, hasFocus);
    }
}
