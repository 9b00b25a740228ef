/*
 * A dialog preference that lets the user choose an integer between configured bounds on a
 * NumberPicker, optionally labelled by custom entry strings, and stores it as a decimal string.
 * Bounds and labels are read once in the constructor. The framework then calls onCreateDialogView
 * to build the centred picker and onBindDialogView to load its range and the current value. On
 * close, the picked value is saved only when the dialog was confirmed and the change listener
 * accepts it.
 */
package us.evveno.android.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import us.evveno.android.common.R;

public class NumberPickerPreference extends DialogPreference {
	private int minValue;
	private int maxValue;
	private int value;
	private String[] displayedValues;
	private NumberPicker picker;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * Both bounds default to 0, so without the attributes the picker offers only 0; entries are
	 * turned into plain strings because setDisplayedValues takes a String array.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
		minValue = array.getInt(R.styleable.NumberPickerPreference_minValue, 0);
		maxValue = array.getInt(R.styleable.NumberPickerPreference_maxValue, 0);
		CharSequence[] values = array.getTextArray(R.styleable.NumberPickerPreference_android_entries);
		if (values != null) {
			displayedValues = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				displayedValues[i] = values[i].toString();
			}
		}
		array.recycle();
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		// The value is saved as text, which is why onSetInitialValue reads it back with
		// Integer.parseInt.
		persistString(Integer.toString(this.value));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// picker is the field set by onCreateDialogView, which DialogPreference runs before this
		// binding step.
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		if (displayedValues != null) {
			picker.setDisplayedValues(displayedValues);
		}
		// With wrapping off, scrolling past maxValue stops there instead of jumping back to
		// minValue.
		picker.setWrapSelectorWheel(false);
		picker.setValue(getValue());
	}

	@Override
	protected View onCreateDialogView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		picker = new NumberPicker(getContext());
		picker.setLayoutParams(params);
		FrameLayout dialogView = new FrameLayout(getContext());
		dialogView.addView(picker);
		return dialogView;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Clearing focus commits any number still being typed into the picker's text field
			// before getValue reads it.
			picker.clearFocus();
			int newValue = picker.getValue();
			if (callChangeListener(newValue)) {
				setValue(newValue);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default attribute falls back to minValue.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// With nothing saved and minValue 1, the fallback string "1" is parsed and 1 is
			// stored.
			setValue(Integer.parseInt(getPersistedString(Integer.toString(minValue))));
		} else {
			setValue(defaultValue == null ? minValue : (Integer) defaultValue);
		}
	}
}
