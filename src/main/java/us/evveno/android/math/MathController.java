/*
 * Connects the expression EditText, the MathView and a CalcState over the history kept by
 * EditorState. Edits arrive through the InputFilter and afterTextChanged. Actions and row
 * selection end in recalculate, which collects the text of every history item and passes the whole
 * list to calcState.calculate, but only while the controller is active. As the MathView's
 * callback, it also handles taps (select) and resets from the view.
 */
package us.evveno.android.math;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.widget.EditText;

import editor.EditorState;
import history.HistoryItem;
import paging.GraphConstants.ComplexMode;
import paging.GraphConstants.NumberStyle;
import sa.CalcState;
import sa.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the calculator's history: the input text is the selected row, every change is
 * calculated by the CalcState (live while typing when the text watcher is on), and a tap on a
 * row of the MathView selects it.
 */
public class MathController extends EditorState implements InputFilter, MathView.MathViewCallback {
    private final EditText exprText;
    private final MathView mathView;
    private final CalcState calcState;
    /**
     * On by default, so each change goes through EditorState's full handling.
     */
    private boolean textWatcher = true;
    /**
     * Off until setActive(true); while it is off, recalculate does nothing.
     */
    private boolean active;
    private ComplexMode displayMode;
    private NumberStyle resultFormat;

    public MathController(History history, EditText exprText, MathView mathView, CalcState calcState) {
        super(history);
        this.exprText = exprText;
        this.mathView = mathView;
        this.calcState = calcState;
    }

    public void setTextWatcher(boolean textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDisplayMode(ComplexMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setResultFormat(NumberStyle resultFormat) {
        this.resultFormat = resultFormat;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null keeps the typed text as it is, and an empty string drops it. For example,
        // typing one character gives start 0 and end 1, so acceptsInput is asked about that single
        // character.
        return acceptsInput(source.subSequence(start, end).toString(), end - start, false) ? null : "";
    }

    /**
     * Without the text watcher, typing only stores the text; results follow on the next action.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (textWatcher) {
            super.afterTextChanged(s);
        } else {
            // Only the stored text and the history's current text are updated, so nothing is
            // calculated until the next action.
            text = s;
            expression.setCurrentText(getCurrentText(), false);
        }
    }

    @Override
    public void applyChanges() {
        recalculate();
    }

    public void recalculate() {
        if (active) {
            List<String> texts = new ArrayList<>();
            // Every row's text is sent, in history order.
            for (HistoryItem item : expression.getItems()) {
                texts.add(item.getText());
            }
            calcState.calculate(texts);
        }
    }

    public void retry(boolean all) {
        expression.invalidate();
        recalculate();
    }

    /**
     * The delete key: removes the selection or the character before the cursor; on an empty row
     * it removes the row.
     */
    public void inputAction() {
        // With null or empty text, the row itself is removed through onDelete.
        if (text == null || text.length() == 0) {
            onDelete();
            return;
        }
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        // A selection can run backwards, so min and max order its ends: start 5 and end 2 delete
        // from 2 to 5.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (end > 0) {
            // With the cursor at 0, nothing is deleted.
            text.delete(end - 1, end);
        }
    }

    @Override
    public void select(int index) {
        // Out-of-range indexes are ignored. MathView's rowAt returns the row count for a tap below
        // the last row, so such a tap changes nothing.
        if (index >= 0 && index < expression.size()) {
            selectItem(index, null);
            exprText.requestFocus();
            recalculate();
        }
    }

    @Override
    public void reset() {
        // Editing stops before the refresh, so the refresh shows the stored state.
        stopEditing();
        refresh();
    }
}
