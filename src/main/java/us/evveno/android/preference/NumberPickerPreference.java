/*
 * Keeps an integer preference, persisted as a decimal string and edited in NumberPickerDialog. The
 * range and optional display labels are read from XML in readAttributes. The dialog copies min,
 * max, value and labels from the preference on first creation through the static accessors, and
 * from saved state after that. It builds a centered NumberPicker in code, and on a positive close
 * the picker value passes callChangeListener and then setValue.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;

import androidx.preference.PreferenceDialogFragmentCompat;

import us.evveno.android.calc.edu.R;

public class NumberPickerPreference extends DialogPreference {

    public static class NumberPickerDialog extends PreferenceDialogFragmentCompat {

        /**
         * Created in onCreateDialogView, which runs before onBindDialogView configures it.
         */
        private NumberPicker picker;
        private int minValue;
        private int maxValue;
        private int value;
        /**
         * Optional labels: when present the picker shows one per value, so NumberPicker needs at
         * least max minus min plus one of them, for example 5 labels for the range 0 to 4.
         */
        private String[] entries;

        public NumberPickerPreference getPreference() {
            return (NumberPickerPreference) super.getPreference();
        }

        public static NumberPickerDialog newInstance(String key) {
            NumberPickerDialog dialog = new NumberPickerDialog();
            Bundle arguments = new Bundle(1);
            arguments.putString("key", key);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                NumberPickerPreference preference = getPreference();
                minValue = getMinValue(preference);
                maxValue = getMaxValue(preference);
                value = getValue(preference);
                entries = getEntries(preference);
            } else {
                minValue = savedInstanceState.getInt("NumberPickerPreferenceDialogFragment.minValue");
                maxValue = savedInstanceState.getInt("NumberPickerPreferenceDialogFragment.maxValue");
                value = savedInstanceState.getInt("NumberPickerPreferenceDialogFragment.value");
                entries = savedInstanceState.getStringArray("NumberPickerPreferenceDialogFragment.entries");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("NumberPickerPreferenceDialogFragment.minValue", minValue);
            outState.putInt("NumberPickerPreferenceDialogFragment.maxValue", maxValue);
            outState.putInt("NumberPickerPreferenceDialogFragment.value", value);
            outState.putStringArray("NumberPickerPreferenceDialogFragment.entries", entries);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            // The range is set before the value, so setValue clamps it into the new range;
            // wrapping is off so scrolling stops at both ends.
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (entries != null) {
                picker.setDisplayedValues(entries);
            }
            picker.setWrapSelectorWheel(false);
            picker.setValue(value);
        }

        @Override
        protected View onCreateDialogView(Context context) {
            // The picker is built in code inside a FrameLayout so gravity can center it without a
            // dialog layout resource.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            picker = new NumberPicker(context);
            picker.setLayoutParams(params);
            ViewGroup container = new FrameLayout(requireContext());
            container.addView(picker);
            return container;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                // clearFocus commits text typed into the picker's input field before getValue
                // reads it.
                picker.clearFocus();
                int newValue = picker.getValue();
                NumberPickerPreference preference = getPreference();
                if (preference.callChangeListener(newValue)) {
                    preference.setValue(newValue);
                }
            }
        }
    }

    private int minValue;
    private int maxValue;
    private int value;
    private String[] entries;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        // Both bounds default to 0, so without these attributes the range is just 0.
        minValue = a.getInt(R.styleable.NumberPickerPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.NumberPickerPreference_maxValue, 0);
        // The android:entries text array is copied to a String array so it can be stored in a
        // Bundle.
        CharSequence[] values = a.getTextArray(R.styleable.NumberPickerPreference_android_entries);
        if (values != null) {
            entries = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                entries[i] = values[i].toString();
            }
        }
        a.recycle();
    }

    public void setValue(int value) {
        this.value = value;
        // Stored as a string, which is why onSetInitialValue reads it with getPersistedString and
        // parses it.
        persistString(Integer.toString(value));
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(Object value) {
        // The default is the XML value or minValue when none was given; a persisted string takes
        // precedence, so with nothing stored and default 3 the result is 3. A non-numeric stored
        // string makes Integer.parseInt throw NumberFormatException.
        setValue(Integer.parseInt(getPersistedString((value == null ? Integer.valueOf(minValue) : value).toString())));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default falls back to minValue, which readAttributes has already set in the
        // constructor.
        return a.getInt(index, minValue);
    }

    /**
     * Static accessors through which the dialog reads the preference's fields on first creation.
     */
    static int getMinValue(NumberPickerPreference preference) {
        return preference.minValue;
    }

    static int getMaxValue(NumberPickerPreference preference) {
        return preference.maxValue;
    }

    static int getValue(NumberPickerPreference preference) {
        return preference.value;
    }

    static String[] getEntries(NumberPickerPreference preference) {
        return preference.entries;
    }
}
