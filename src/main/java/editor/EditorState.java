/*
 * Links one input Editable with the items of a history Expression, in both directions. Typing
 * reaches afterTextChanged, which writes the text into the current item and calls update.
 * Selecting a cell goes the other way, replacing the input text with the item's text. update runs
 * the subclass's applyChanges at once, or during a bulk update defers a single run until
 * setBulkUpdate(false). maxLength caps the item count for trimming and adding.
 */
package editor;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

import org.json.JSONException;

import history.Expression;

/**
 * Edits the selected item of an Expression through one input text. Text changes go to the item
 * (afterTextChanged); selecting an item puts its text into the input (selectCell). At most
 * maxLength items are kept.
 */
public abstract class EditorState implements TextWatcher {
    protected final Expression expression;
    /**
     * Set by selectCell and cleared by stopEditing.
     */
    protected String currentKey;
    /**
     * Null until setInput or the first text change; while it is null, setText does nothing and
     * getCurrentText returns "".
     */
    protected Editable text;
    /**
     * Defaults to 10; setHistorySize changes it.
     */
    protected int maxLength = 10;
    protected boolean keepEmpty;
    /**
     * While true, update only sets pending, so several changes lead to a single applyChanges.
     */
    private boolean bulkUpdate;
    private boolean pending;

    protected EditorState(Expression expression) {
        this.expression = expression;
    }

    /**
     * Called after the items changed.
     */
    public abstract void applyChanges();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * s becomes the input: EditText.setText replaces the Editable it holds.
     */
    @Override
    public void afterTextChanged(Editable s) {
        text = s;
        String current = getCurrentText();
        // When the input already equals the current item nothing is written. So text that
        // selectCell put into the input comes back here and is ignored.
        if (expression.getCurrent() != null && current.equals(expression.getCurrent().getText())) {
            return;
        }
        expression.setCurrentText(current, false);
        update();
    }

    /**
     * True when the backspace was handled here; false lets the input delete a character.
     */
    public boolean onBackspace() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean acceptsInput(String value, int length, boolean maybeError) {
        return !isLocked();
    }

    /**
     * Clears the input; an input already empty removes its item, keeping at least one.
     */
    public void onDelete() {
        // A non-empty input is cleared through setText, and that comes back as an empty item. Only
        // a second delete removes the item. Example: with two items and the empty second one
        // selected, it is removed and index 1 clamps to 0.
        if (text != null && text.length() > 0) {
            setText("", -1);
        } else if (expression.size() > 1) {
            int idx = expression.getCurrentIndex();
            expression.getItems().remove(idx);
            // Clamps to the last remaining index; removing the last of three items (index 2)
            // selects index 1.
            selectCell(Math.max(0, Math.min(idx, expression.size() - 1)) , null);
            update();
        }
    }

    public void selectCell(int idx, String key) {
        currentKey = key;
        expression.setCurrentIndex(idx);
        // A missing current item shows an empty input; offset -1 puts the cursor at the end.
        setText(expression.getCurrent() != null ? expression.getCurrent().getText() : "", -1);
    }

    /**
     * Puts source into the input with the cursor at offset (the end when offset is negative).
     */
    public void setText(String source, int offset) {
        if (text != null) {
            // Changing the held Editable in place notifies its text watchers, so the change can
            // come back through afterTextChanged.
            text.replace(0, text.length(), source);
            // The offset is clamped to the length; offset 10 on "abc" puts the cursor at 3.
            Selection.setSelection(text, offset >= 0 ? Math.min(offset, text.length()) : text.length());
        }
    }

    /**
     * Removes items at index until no more than maxLength are left.
     */
    public void trimTo(int index) {
        // Removes at the same index each time; with maxLength 10, 12 items and index 0, the first
        // two items go. The current index moves down only when it was after the removed item, so
        // it keeps pointing at the same item.
        while (expression.size() > maxLength) {
            expression.getItems().remove(index);
            if (expression.getCurrentIndex() > index) {
                expression.setCurrentIndex(expression.getCurrentIndex() - 1);
            }
        }
    }

    public void setHistorySize(int size) {
        maxLength = size;
    }

    public int getHistorySize() {
        return maxLength;
    }

    public int getMaxCount() {
        return maxLength;
    }

    public void loadJson(String json) {
        try {
            expression.load(json);
        } catch (JSONException e) {
            Log.e("EditorState", e.getMessage(), e);
        }
        trimTo(0);
        refresh();
    }

    /**
     * One item per line of text.
     */
    public void loadText(String source) {
        expression.reset(false);
        if (source != null) {
            // \r?\n accepts both Unix and Windows line ends. split drops trailing empty strings,
            // so "a\nb\n" gives two items and "\n" gives none.
            for (String line : source.split("\r?\n")) {
                expression.insert(expression.size(), line);
            }
        }
        // When no items result, one empty item is added so there is always an item to edit.
        if (expression.size() == 0) {
            expression.insert(0, "");
        }
        trimTo(0);
        expression.setCurrentIndex(0);
        refresh();
    }

    public void setSelection(int idx) {
        expression.setSelection(idx);
    }

    /**
     * Applies the changes now, or when the bulk update ends.
     */
    public void update() {
        if (bulkUpdate) {
            // Only a flag is set, so several updates during a bulk update cause a single
            // applyChanges.
            pending = true;
        } else {
            applyChanges();
        }
    }

    public void setBulkUpdate(boolean bulkUpdate) {
        this.bulkUpdate = bulkUpdate;
        // Ending a bulk update runs at most one pending applyChanges; if nothing is pending,
        // nothing runs.
        if (!bulkUpdate && pending) {
            pending = false;
            applyChanges();
        }
    }

    /**
     * Shows the selected item again and applies the changes.
     */
    public void refresh() {
        // selectItem rewrites the input from the item first, and then update applies the changes.
        selectItem(expression.getCurrentIndex(), null);
        update();
    }

    public void setInput(Editable text) {
        this.text = text;
    }

    /**
     * Selects item idx; the input shows the item's own text, not the text it showed before.
     */
    public void selectItem(int idx, String text) {
        selectCell(idx, null);
    }

    public String getCurrentText() {
        return text != null ? text.toString() : "";
    }

    public void stopEditing() {
        currentKey = null;
    }

    /**
     * Appends an empty item and selects it, while fewer than maxLength items exist.
     */
    public void addExpression() {
        // At the cap nothing happens and no update runs. Otherwise the item is selected at
        // whatever index the Expression now reports as current.
        if (expression.size() < maxLength) {
            expression.setText(expression.size(), "");
            selectItem(expression.getCurrentIndex(), null);
            update();
        }
    }
}
