/*
 * Forwards the history size and the input text to an attached EditorState, and keeps an enabled
 * flag of its own. Calls made before attachEditor are dropped rather than stored, so attachEditor
 * must come first. The enabled flag is never passed on to the editor.
 */
package history;

import android.text.Editable;

import editor.EditorState;

/**
 * The graph screen's expression history as the input row sees it: the editor it feeds, how many
 * entries it may hold and whether it takes input.
 */
public class HistoryPanel {
	private EditorState editor;
	private boolean enabled = true;

	public void attachEditor(EditorState editor) {
		this.editor = editor;
	}

	public void setMaxSize(int size) {
		if (editor != null)
			editor.setHistorySize(size);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void bindText(Editable text) {
		if (editor != null)
			editor.setInput(text);
	}
}
