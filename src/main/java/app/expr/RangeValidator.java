/*
 * Watches two EditText fields holding a minimum and a maximum and revalidates after each edit to
 * either. Validation stops at the first failure, sets an error message on that field and focuses
 * it; success clears any error on both. The ValidityListener hears only about changes of the
 * result, not about every check.
 */
package app.expr;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import us.evveno.android.R;

public class RangeValidator implements TextWatcher {
    private final EditText first;
    private final EditText second;
    /**
     * Starts true, so a first failing edit reports false to the listener while a first passing
     * edit reports nothing.
     */
    private boolean valid = true;
    private ValidityListener listener;

    public RangeValidator(EditText first, EditText second) {
        this.first = first;
        this.second = second;
        // Both fields share this one watcher, so an edit to either reruns the whole check.
        first.addTextChangedListener(this);
        second.addTextChangedListener(this);
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean _valid = validate();
        // Listener is called only when the result flips, not on every edit.
        if (valid != _valid) {
            valid = _valid;
            if (listener != null) {
                listener.onValidityChanged(_valid);
            }
        }
    }

    public void setListener(ValidityListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the values of the min and max entered by the user. If invalid, an error is set
     * on the relevant EditText field.
     *
     * @return <code>true</code> if valid
     */
    protected boolean validate() {
        Editable min = first.getText();
        Editable max = second.getText();
        return validateFields(min, max);
    }

    protected boolean validateFields(Editable min, Editable max) {
        double dmin;
        // Checks run in order: empty min, empty max, unparsable min, unparsable max, then min not
        // below max; e.g. min 5 and max 5 pass the first four and fail the last, on the max field.
        if (min.length() == 0) {
            first.setError(first.getContext().getString(R.string.min_required));
            first.requestFocus();
            return false;
        }
        if (max.length() == 0) {
            second.setError(second.getContext().getString(R.string.max_required));
            second.requestFocus();
            return false;
        }
        try {
            dmin = Double.parseDouble(min.toString());
        } catch (NumberFormatException e) {
            first.setError(first.getContext().getString(R.string.invalid_number));
            first.requestFocus();
            return false;
        }
        try {
            Double.parseDouble(max.toString());
        } catch (NumberFormatException e) {
            second.setError(second.getContext().getString(R.string.invalid_number));
            second.requestFocus();
            return false;
        }
        // Equal values are invalid, so max must be strictly greater; the max text is parsed again
        // here and cannot throw after the check above.
        if (dmin >= Double.parseDouble(max.toString())) {
            second.setError(second.getContext().getString(R.string.max_not_greater));
            second.requestFocus();
            return false;
        }
        // Errors are cleared only on full success, so an old error on one field stays while a
        // later check fails on the other.
        if (first.getError() != null) {
            first.setError(null);
        }
        if (second.getError() != null) {
            second.setError(null);
        }
        return true;
    }

}
