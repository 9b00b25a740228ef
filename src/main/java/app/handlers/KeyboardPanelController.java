/*
 * Connects a KeyboardView to whichever EditText is currently targeted: typed text replaces the
 * selection, the delete action removes one character, and panel keys switch the keyboard's layout.
 * An optional EditorState sees each key first, and it may refuse text or take a backspace for
 * itself; touching or focusing a plain field clears it. The current panel index is saved under
 * keyboardPanel and restored, clamped to the panels array. The constructor registers the
 * controller as the view's key listener, so keys reach it as soon as it exists.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import editor.EditorState;
import validation.ValidationCallback;
import us.evveno.android.kbd.KeyboardView;

/**
 * Drives the on-screen keyboard: its keys type into the bound input, through the editor, and
 * switch between the keyboard's panels.
 */
public class KeyboardPanelController implements KeyboardView.OnKeyListener {
    private final KeyboardView keyboardView;
    /**
     * Maps a panel index, which is what gets saved, to the value passed to KeyboardView.setPanel.
     */
    private final int[] panels;
    /**
     * Index into panels; it is assigned only through selectPanel and is what save stores.
     */
    private int panel;
    /**
     * Target of every key; while it is null, onText and onAction return at once.
     */
    private EditText editText;
    /**
     * When non-null it gets first say over text and backspace; handleTouch resets it to null so a
     * plain field is edited directly.
     */
    private EditorState editorState;

    public KeyboardPanelController(KeyboardView keyboardView, int[] panels) {
        this.keyboardView = keyboardView;
        this.panels = panels;
        keyboardView.setOnKeyListener(this);
    }

    /**
     * Precondition: 0 <= panel < panels.length, or the array access throws; restore clamps its
     * value before calling.
     */
    public void selectPanel(int panel) {
        this.panel = panel;
        keyboardView.setPanel(panels[panel]);
    }

    /**
     * Replaces both the target input and its editor, so later keys go to this field through this
     * editor.
     */
    public void bind(Activity activity, EditText editText, EditorState editorState) {
        this.editText = editText;
        this.editorState = editorState;
    }

    /**
     * Swaps only the editor; the target EditText stays as it was.
     */
    public void setCellEditor(EditorState editorState) {
        this.editorState = editorState;
    }

    /**
     * A null listener detaches the keyboard from the input.
     */
    public void setListener(KeyboardView.OnKeyListener listener) {
        keyboardView.setOnKeyListener(listener);
    }

    public void setup(Activity activity, SharedPreferences prefs) {
        restore(activity, prefs);
    }

    public void restore(Activity activity, SharedPreferences prefs) {
        // Falls back to 0 when nothing has been saved yet.
        int stored = prefs.getInt("keyboardPanel", 0);
        // An out-of-range saved index falls back to 0, e.g. a stored 5 with only three panels
        // selects panel 0, so a shorter panels array cannot throw here.
        selectPanel(stored >= 0 && stored < panels.length ? stored : 0);
    }

    public void save(Activity activity, SharedPreferences.Editor editor) {
        // Only writes into the editor; the caller must apply or commit it for the index to be
        // stored.
        editor.putInt("keyboardPanel", panel);
    }

    /**
     * A field that gains focus takes the keyboard's keys; one that loses it hands its text, under
     * its key, to the callback when it is to be validated.
     */
    public static void handleFocusChange(KeyboardPanelController controller, boolean validate, String key,
            ValidationCallback callback, View view, boolean hasFocus) {
        // Gaining focus retargets the keys just as a touch would, which also drops any editor;
        // view must be an EditText or the cast throws.
        if (hasFocus) {
            handleTouch(controller, view.getContext(), (EditText) view, view, null);
        } else if (validate) {
            // Only on losing focus, and only when validate is true, is the field's full current
            // text passed on.
            callback.onValidate(key, ((EditText) view).getText().toString());
        }
    }

    /**
     * The touched field takes the keyboard's keys as plain text; false lets the field place its
     * cursor as usual.
     */
    public static boolean handleTouch(KeyboardPanelController controller, Context context, EditText editText,
            View view, MotionEvent event) {
        controller.editText = editText;
        controller.editorState = null;
        return false;
    }

    @Override
    public void onText(String text) {
        // Drops the text when there is no target or when the editor refuses it; the length passed
        // is that of the whole text.
        if (editText == null || (editorState != null && !editorState.acceptsInput(text, text.length(), false))) {
            return;
        }
        Editable e = editText.getText();
        int start = Selection.getSelectionStart(e);
        int end = Selection.getSelectionEnd(e);
        // A negative start means the field has no selection, so the text is appended at the end.
        if (start < 0) {
            start = end = e.length();
        }
        // Min and max put the bounds in order, because a selection made backwards has its start
        // after its end; e.g. start 5 and end 2 replace characters 2 to 5 with the text.
        e.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * "delete": the editor may take the backspace; else the character before the cursor goes.
     */
    @Override
    public void onAction(String action) {
        // Ignores every action other than delete, and stops when the editor reports that it
        // handled the backspace.
        if (editText == null || !"delete".equals(action) || (editorState != null && editorState.onBackspace())) {
            return;
        }
        Editable e = editText.getText();
        // With no cursor, the position counts as the end of the text.
        int end = Selection.getSelectionEnd(e) < 0 ? e.length() : Selection.getSelectionEnd(e);
        // At position 0 nothing is deleted; with a selected range, only the one character before
        // its end is removed, not the whole range.
        if (end > 0) {
            e.delete(end - 1, end);
        }
    }

    @Override
    public void onPanel(int panel) {
        // Reuses selectPanel, so a panel chosen by key is the one that save later stores.
        selectPanel(panel);
    }
}
