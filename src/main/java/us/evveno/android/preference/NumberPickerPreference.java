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

import la.l_2;

public class NumberPickerPreference extends DialogPreference {

    public static class NumberPickerDialog extends androidx.preference.g_2 {

        private NumberPicker picker;
        private int minValue;
        private int maxValue;
        private int value;
        private String[] entries;

        private NumberPickerPreference getPreference() {
            return (NumberPickerPreference) q2();
        }

        public static NumberPickerDialog newInstance(String key) {
            NumberPickerDialog dialog = new NumberPickerDialog();
            Bundle arguments = new Bundle(1);
            arguments.putString("key", key);
            dialog.O1(arguments);
            return dialog;
        }

        @Override
        public void G0(Bundle savedInstanceState) {
            super.G0(savedInstanceState);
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
        public void c1(Bundle outState) {
            super.c1(outState);
            outState.putInt("NumberPickerPreferenceDialogFragment.minValue", minValue);
            outState.putInt("NumberPickerPreferenceDialogFragment.maxValue", maxValue);
            outState.putInt("NumberPickerPreferenceDialogFragment.value", value);
            outState.putStringArray("NumberPickerPreferenceDialogFragment.entries", entries);
        }

        @Override
        protected void s2(View view) {
            super.s2(view);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (entries != null) {
                picker.setDisplayedValues(entries);
            }
            picker.setWrapSelectorWheel(false);
            picker.setValue(value);
        }

        @Override
        protected View t2(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            picker = new NumberPicker(context);
            picker.setLayoutParams(params);
            ViewGroup container = new FrameLayout(I1());
            container.addView(picker);
            return container;
        }

        @Override
        public void u2(boolean positiveResult) {
            if (positiveResult) {
                picker.clearFocus();
                int newValue = picker.getValue();
                NumberPickerPreference preference = getPreference();
                if (preference.b(newValue)) {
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
        TypedArray a = context.obtainStyledAttributes(attrs, l_2.K1);
        minValue = a.getInt(l_2.N1, 0);
        maxValue = a.getInt(l_2.M1, 0);
        CharSequence[] values = a.getTextArray(l_2.L1);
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
        j0(Integer.toString(value));
        N();
    }

    @Override
    protected void d0(Object value) {
        setValue(Integer.parseInt(y((value == null ? Integer.valueOf(minValue) : value).toString())));
    }

    @Override
    protected Object X(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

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
