/*
 * Edits one row of a graph table and routes typed text into either the current GraphItem's main
 * text or a sub-field named by currentKey. The keys are the range keys, line1, argN or valueN.
 * selectCell sets the key, loads that field's value into the text buffer and switches the row
 * between Normal and Table modes. afterTextChanged writes an edit back only when it differs from
 * what is stored, then calls applyChanges, which hands the data to the controller. onBackspace
 * moves between sub-fields instead of deleting characters, and onDelete clears a field or removes
 * an empty arg/value entry. In Table mode under a Graph2DView the field cannot take focus, and a
 * tap on it fires the row's action button instead.
 */
package us.evveno.android.graph;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import paging.GraphConstants;
import editor.EditorState;
import sb.NumericOps;
import sb.NumericValue;
import sb.Value;
import parser.Parser;
import us.evveno.android.calc.edu.R;

public final class TableCellEditor extends EditorState {
	
	/**
	 * selectCell assigns Table only for items of type "P"; every other selection assigns Normal.
	 */
	enum CellMode {
		Normal,
		Table,
		Point
	}

	private final BaseGraphView controller;
	private final EditText editText;
	/**
	 * Starts null, so the first applyMode call always runs, since null differs from every mode.
	 */
	private CellMode mode;
	
	TableCellEditor(GraphDataSource expression, BaseGraphView controller, EditText editText) {
		super(expression);
		this.controller = controller;
		this.editText = editText;
		// Used by onBackspace: new items are added only while the item count is below 8 unless
		// keepEmpty is set, and the list is trimmed once the count exceeds 8.
		this.maxLength = 8;
	}
	
	/**
	 * Creates the item's args list if absent and pads it with empty strings to at least idx+1
	 * entries. Example: size 1 and idx 3 appends three "", giving size 4. It returns the item's
	 * own list, so set on it edits the item in place.
	 */
	private List argList(GraphItem item, int idx) {
		List args = item.getArgs();
		if (args == null) {
			args = new ArrayList();
			item.setArgs(args);
		}
		while (args.size() <= idx) {
			args.add("");
		}
		return args;
	}
	
	/**
	 * Same padding rule as argList, applied to the item's values list.
	 */
	private List valueList(GraphItem item, int idx) {
		List values = item.getValues();
		if (values == null) {
			values = new ArrayList();
			item.setValues(values);
		}
		while (values.size() <= idx) {
			values.add("");
		}
		return values;
	}
	
	/**
	 * Does nothing when the mode is unchanged. It looks up the delete and action buttons in the
	 * EditText's parent, so that parent must be a ViewGroup containing both ids. Table mode only
	 * changes the widgets when the controller is a Graph2DView; otherwise the else branch runs,
	 * yet mode is still recorded as Table.
	 */
	private void applyMode(CellMode newMode) {
		if (mode != newMode) {
			ViewGroup row = (ViewGroup)(editText.getParent());
			View deleteButton = row.findViewById(R.id.buttonDelete);
			View actionButton = row.findViewById(R.id.buttonAction);

			if (newMode == CellMode.Table && (controller instanceof Graph2DView)) {
				deleteButton.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
				// Because the field no longer takes focus, a tap on it is forwarded to the action
				// button through ViewClickListener.
				editText.setOnClickListener(new ViewClickListener(actionButton));
				editText.setCursorVisible(false);
				editText.setFocusable(false);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);

				// Focus and cursor are restored only when leaving Table mode, the one mode that
				// removed them.
				if (mode == CellMode.Table) {
					editText.setEnabled(true);
					editText.setOnClickListener(null);
					editText.setCursorVisible(true);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
				}
			}
			mode = newMode;
		}
	}
	
	/**
	 * Empty input is skipped and leaves any existing error as it is. Otherwise the text is parsed
	 * with GraphConstants, and a non-numeric result, NaN or infinity fails. With positive set,
	 * zero or a negative value also fails, so a step of "0" or "-1" is flagged. Only the field's
	 * error marker changes; callers still store the text.
	 */
	private void validateConstant(String arg, boolean positive) {
		if (!TextUtils.isEmpty(arg)) {
			boolean ok = true;
			Parser parser = new Parser(new GraphConstants());
			Value value = parser.parse(arg);
			if (value instanceof NumericValue) {
				double d = NumericOps.toDouble(value);
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					ok = false;
				}
				if (positive && d <= 0.0) {
					ok = false;
				}
			} else {
				ok = false;
			}
			if (ok) {
				if (editText.getError() != null) {
					editText.setError(null);
				}
			} else {
				editText.setError("Not a valid constant");
			}
		}
	}
	
	/**
	 * targetView is ignored; callOnClick runs the source view's own click listener, here the
	 * action button passed to ViewClickListener.
	 */
	public static void performClick(View source, View targetView) {
		source.callOnClick();
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#applyChanges()
	 */
	@Override
	public void applyChanges() {
		// With at least one item, the data source and the key being edited go to updateData; an
		// empty expression only triggers onDataChanged.
		if (expression.size() > 0) {
			controller.updateData((GraphDataSource)expression, currentKey);
		} else {
			controller.onDataChanged();
		}
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The buffer is stored before the empty check so later reads of text see the latest edit.
		text = s;
		if (expression.size() == 0) {
			return;
		}
		String current = this.text.toString();
		GraphItem item = (GraphItem)expression.getCurrent();
		if (item != null) {
			// The hint records which sub-field was edited last; it is set to null while the main
			// text is being edited.
			item.setHint(currentKey);
		}
		// A null key means the main text is being edited. Unchanged text returns early so
		// applyChanges is not called again. When no item is current, the text is still written
		// through setCurrentText.
		if (item == null || currentKey == null) {
			if (item != null && current.equals(item.getText())) {
				return;
			}
			expression.setCurrentText(current, false);
			applyChanges();
			return;
		}
		// Keys with the 0 suffix write the same first-range fields as the plain keys; starts and
		// ends are checked without a sign rule, while steps must be positive.
		if ("rangeStart".equals(currentKey)) {
			validateConstant(current, false);
			String rangeStart = item.getRangeStart();
			if (!current.equals(rangeStart)) {
				item.setRangeStart(current);
				applyChanges();
			}
		} else if ("rangeEnd".equals(currentKey)) {
			validateConstant(current, false);
			String rangeEnd = item.getRangeEnd();
			if (!current.equals(rangeEnd)) {
				item.setRangeEnd(current);
				applyChanges();
			}
		} else if ("rangeStep".equals(currentKey)) {
			validateConstant(current, true);
			String rangeStep = item.getRangeStep();
			if (!current.equals(rangeStep)) {
				item.setRangeStep(current);
				applyChanges();
			}
		} else if ("rangeStart0".equals(currentKey)) {
			validateConstant(current, false);
			String rangeStart = item.getRangeStart();
			if (!current.equals(rangeStart)) {
				item.setRangeStart(current);
				applyChanges();
			}
		} else if ("rangeEnd0".equals(currentKey)) {
			validateConstant(current, false);
			String rangeEnd = item.getRangeEnd();
			if (!current.equals(rangeEnd)) {
				item.setRangeEnd(current);
				applyChanges();
			}
		} else if ("rangeStep0".equals(currentKey)) {
			validateConstant(current, true);
			String rangeStep = item.getRangeStep();
			if (!current.equals(rangeStep)) {
				item.setRangeStep(current);
				applyChanges();
			}
		} else if ("rangeStart1".equals(currentKey)) {
			validateConstant(current, false);
			String rangeStart1 = item.getRangeStart1();
			if (!current.equals(rangeStart1)) {
				item.setRangeStart1(current);
				applyChanges();
			}
		} else if ("rangeEnd1".equals(currentKey)) {
			validateConstant(current, false);
			String rangeEnd1 = item.getRangeEnd1();
			if (!current.equals(rangeEnd1)) {
				item.setRangeEnd1(current);
				applyChanges();
			}
		} else if ("rangeStep1".equals(currentKey)) {
			validateConstant(current, true);
			String rangeStep1 = item.getRangeStep1();
			if (!current.equals(rangeStep1)) {
				item.setRangeStep1(current);
				applyChanges();
			}
		} else if ("line1".equals(currentKey)) {
			String line1 = item.getLine1();
			if (!current.equals(line1)) {
				item.setLine1(current);
				applyChanges();
			}
		} else if (currentKey.startsWith("arg")) {
			// The suffix after "arg" is the list position, so "arg2" gives 2. A non-numeric suffix
			// throws NumberFormatException, and argList pads the list so get(idx) is in range.
			int idx = Integer.parseInt(currentKey.substring(3));
			List args = argList(item, idx);
			String arg = (String)args.get(idx);
			if (!current.equals(arg)) {
				args.set(idx, current);
				applyChanges();
			}
		} else if (currentKey.startsWith("value")) {
			int idx = Integer.parseInt(currentKey.substring(5));
			// Editing a value also pads args to the same index, keeping both lists at least idx+1
			// long.
			argList(item, idx);
			List values = valueList(item, idx);
			String value = (String)values.get(idx);
			if (!current.equals(value)) {
				values.set(idx, current);
				applyChanges();
			}
		}
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#onBackspace()
	 */
	@Override
	public boolean onBackspace() {
		// With a key set, backspace moves between fields rather than deleting. A range start goes
		// to its end, an end or step goes to the main text, and argN goes to valueN. valueN goes
		// to arg(N+1), so value0 leads to arg1. setTrace runs after selectCell and therefore
		// receives the new key.
		int idx = expression.getCurrentIndex();
		if (currentKey == null) {
			GraphItem item = (GraphItem)expression.getCurrent();
			// From the main text of a type "T" item, backspace moves into line1 instead of editing
			// the item list.
			if ("T".equals(item.getType())) {
				selectCell(idx, "line1");
				controller.setTrace(idx, currentKey);
				return true;
			}
		} else {
			if ("rangeStart1".equals(currentKey)) {
				selectCell(idx, "rangeEnd1");
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeEnd1".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeStep1".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeStart0".equals(currentKey)) {
				selectCell(idx, "rangeEnd0");
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeEnd0".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeStep0".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeStart".equals(currentKey)) {
				selectCell(idx, "rangeEnd");
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeEnd".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if ("rangeStep".equals(currentKey)) {
				selectCell(idx, null);
				controller.setTrace(idx, currentKey);
				return true;
			} else if (currentKey.startsWith("arg")) {
				GraphItem item = (GraphItem)expression.getCurrent();
				int currentIdx = Integer.parseInt(currentKey.substring(3));
				List args = item.getArgs();
				// Moves from argN to valueN only when args already has that index; either way the
				// backspace is consumed.
				if (args != null && args.size() > currentIdx) {
					selectCell(idx, "value" + currentKey.substring(3));
					controller.setTrace(idx, currentKey);
				}
				return true;
			} else if (currentKey.startsWith("value")) {
				int k = Integer.parseInt(currentKey.substring(5));
				selectCell(idx, "arg" + (k+1));
				controller.setTrace(idx, currentKey);
				return true;
			}
		}
		// Reached only with no key on a non-"T" item, or with a key that matches no branch. Empty
		// text or a maxLength of 1 consumes the key and changes nothing.
		int tlen = this.text.length();
		int n = expression.size();
		if (tlen == 0 || maxLength == 1) {
			return true;
		}
		if (keepEmpty || maxLength > n) {
			// With the cursor at the start, item idx is set to "" and reselected, but only if idx
			// is 0 with room below maxLength or the previous item has text. With the cursor
			// elsewhere, the last item targets index n, one past the end. Otherwise the next item
			// is emptied if it has text, and then selected.
			if (Selection.getSelectionEnd(this.text) == 0) {
				if (idx == 0 && n < maxLength || (idx > 0 &&
						expression.getItem(idx - 1).getText().length() > 0)) {
					expression.setText(idx, "");
					selectCell(idx, null);
				}
			} else {
				if (idx >= n - 1) {
					expression.setText(n, "");
					selectCell(n, null);
				} else {
					if (expression.getItem(idx+1).getText().length() > 0) {
						expression.setText(idx+1, "");
						selectCell(idx+1, null);
					} else {
						selectCell(idx+1, null);
					}
				}
			}
			// If the previous steps left more than maxLength items, trimTo(0) runs before the
			// controller is notified.
			if (expression.size() > maxLength) {
				trimTo(0);
			}
			applyChanges();
		}
		return true;
	}
	
	@Override
	public boolean isLocked() {
		// Table mode reports the cell as locked and, below, accepts any input, bypassing the
		// EditorState checks.
		if (mode == CellMode.Table) {
			return true;
		}
		return super.isLocked();
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#acceptsInput(java.lang.String, int, boolean)
	 */
	@Override
	public boolean acceptsInput(String value, int length, boolean maybeError) {
		if (mode == CellMode.Table) {
			return true;
		}
		return super.acceptsInput(value, length, maybeError);
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#onDelete()
	 */
	@Override
	public void onDelete() {
		// Without a key, EditorState handles the deletion.
		if (currentKey == null) {
			super.onDelete();
			return;
		}
		// A non-empty field, or any key that is not argN or valueN, is only cleared. Only an
		// already empty arg/value field removes its entry.
		if (!currentKey.startsWith("arg") && !currentKey.startsWith("value") ||
				text.length() != 0) {
			setText("", -1);
			return;
		}
		// 3 and 5 are the lengths of the prefixes "arg" and "value".
		int pos = currentKey.startsWith("arg")? 3: 5;
		int idx = Integer.parseInt(currentKey.substring(pos));
		GraphItem item = (GraphItem)expression.getCurrent();
		List args = item.getArgs();
		List values = item.getValues();
		// Removing the same index from both lists shifts later entries down together. Example:
		// args [a, "", c] with arg1 empty becomes [a, c] and loses values[1] as well.
		if (args != null && args.size() > idx) {
			args.remove(idx);
		}
		if (values != null && values.size() > idx) {
			values.remove(idx);
		}
		int index = expression.getCurrentIndex();
		// Reselecting the same key loads whatever entry has shifted into that index. The hint is
		// cleared afterwards because this reselect does not set it.
		selectCell(index, currentKey);
		item.setHint("");
		applyChanges();
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#selectCell(int, java.lang.String)
	 */
	@Override
	public void selectCell(int idx, String key) {
		// The key is stored first so the field lookup and applyMode below see it. A null key
		// defers to EditorState and picks Table mode for type "P" items. Otherwise the item index
		// is set and the sub-field's value is loaded; a missing list or an out-of-range index
		// shows an empty field.
		this.currentKey = key;
		CellMode newMode = CellMode.Normal;
		if (key == null) {
			super.selectCell(idx, key);
			GraphItem item = (GraphItem)this.expression.getCurrent();
			if (item != null) {
				if ("P".equals(item.getType())) {
					newMode = CellMode.Table;
				}
			}
		} else {
			this.expression.setCurrentIndex(idx);
			GraphItem item = (GraphItem)this.expression.getCurrent();
			if (item != null) {
				String value = null;
				if ("rangeStart".equals(currentKey)) {
					value = item.getRangeStart();
				} else if ("rangeEnd".equals(currentKey)) {
					value = item.getRangeEnd();
				} else if ("rangeStep".equals(currentKey)) {
					value = item.getRangeStep();
				} else if ("rangeStart0".equals(currentKey)) {
					value = item.getRangeStart();
				} else if ("rangeEnd0".equals(currentKey)) {
					value = item.getRangeEnd();
				} else if ("rangeStep0".equals(currentKey)) {
					value = item.getRangeStep();
				} else if ("rangeStart1".equals(currentKey)) {
					value = item.getRangeStart1();
				} else if ("rangeEnd1".equals(currentKey)) {
					value = item.getRangeEnd1();
				} else if ("rangeStep1".equals(currentKey)) {
					value = item.getRangeStep1();
				} else if ("line1".equals(currentKey)) {
					value = item.getLine1();
				} else if (currentKey.startsWith("arg")) {
					// From here idx holds the list position, not the item index, which was already
					// applied with setCurrentIndex.
					idx = Integer.parseInt(currentKey.substring(3));
					List args = item.getArgs();
					value = (args == null || idx < 0 || idx >= args.size())? null:
						(String)args.get(idx);
				} else if (currentKey.startsWith("value")) {
					idx = Integer.parseInt(currentKey.substring(5));
					List values = item.getValues();
					value = (values == null || idx < 0 || idx >= values.size())? null:
						(String)values.get(idx);
				}
				// When no item is current, the buffer is left untouched.
				setText(value == null? "": value, -1);
			}
		}
		// Runs for every selection, so the row's buttons and focus always follow the chosen item's
		// type.
		applyMode(newMode);
	}

	/* (non-Javadoc)
	 * @see editor.EditorState#setText(java.lang.String, int)
	 */
	@Override
	public void setText(String source, int offset) {
		// Any validation error is cleared whenever the buffer is replaced. A non-negative offset
		// is masked to its low 12 bits and clamped to the text length. Example: offset 4100
		// becomes 4, and offset 5 on "12" becomes 2. A negative offset puts the cursor at the end.
		if (editText != null) {
			editText.setError(null);
		}
		text.replace(0, text.length(), source);
		if (offset >= 0) {
			Selection.setSelection(text, Math.min(0xfff & offset, text.length()));
		} else {
			Selection.setSelection(text, text.length());
		}
	}
	
}
