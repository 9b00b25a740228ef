/*
 * Every finished edit of the expression field calls the table activity's onInputAction; the before
 * and during callbacks do nothing.
 */
package us.evveno.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each edit of the expression field goes to the table at once.
 */
public class ExprTextWatcher implements TextWatcher {
    private final TableActivity activity;

    public ExprTextWatcher(TableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also runs for text set from code, such as ExpressionController.setText.
        activity.onInputAction();
    }
}
