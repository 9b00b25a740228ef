/*
 * Puts the filters on an EditText and registers itself as the input's text watcher. Only
 * afterTextChanged is forwarded, to a listener that can be replaced, such as an EditorState.
 */
package editor;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Gives an expression input its filters and passes its text changes to a listener.
 */
public class InputHelper implements TextWatcher {
    private final InputFilter[] filters;
    private TextWatcher listener;

    public InputHelper(EditText editText, InputFilter[] filters) {
        this.filters = filters;
        // attach runs in the constructor, so the filters are in place before the first change.
        attach(editText);
    }

    public void setListener(TextWatcher listener) {
        this.listener = listener;
    }

    public void attach(EditText editText) {
        // setFilters replaces the input's previous filters instead of adding to them.
        editText.setFilters(filters);
        // Removing first makes attach safe to repeat: calling it twice on the same input still
        // registers the helper once, so each change is forwarded once.
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a null listener, changes are dropped; setListener can switch the listener at any
        // time without attaching again.
        if (listener != null) {
            listener.afterTextChanged(s);
        }
    }
}
