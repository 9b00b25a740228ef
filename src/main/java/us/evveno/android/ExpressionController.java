/*
 * Links the table screen's expression field to its data: setText fills the field and puts the
 * cursor at the end, and submit copies the field's text into the data.
 */
package us.evveno.android;

import android.widget.EditText;

import us.evveno.android.graph.TableData;

/**
 * Puts text into the table screen's expression field and hands the field's text to the table.
 */
public class ExpressionController {
    private final TableActivity activity;
    private final TableData data;
    private final EditText text;

    public ExpressionController(TableActivity activity, TableData data, EditText text) {
        this.activity = activity;
        this.data = data;
        this.text = text;
    }

    public void setText(String s) {
        text.setText(s);
        text.setSelection(text.length());
    }

    /**
     * The field's text replaces the selected entry, and the table shows it.
     */
    public void submit() {
        // The data changes before refreshView, so the view redraws from the new text.
        data.setText(text.getText().toString(), false);
        activity.refreshView();
    }
}
