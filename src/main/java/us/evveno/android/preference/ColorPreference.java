/*
 * Keeps a color preference, stored as a "#RRGGBB" string, shown as a tinted circle and edited in
 * ColorPickerDialog. The dialog holds the color both as an int and as an HSV array and keeps the
 * hue wheel, brightness and saturation bars and hex field in step. Each listener updates the
 * shared values, then pushes them into the other widgets while the updating flag blocks the echo
 * callbacks those writes cause. On a positive close the color passes callChangeListener and then
 * setColor, which persists it.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import us.evveno.android.calc.edu.R;

import us.evveno.android.view.ColorBrightnessView;
import us.evveno.android.view.ColorSaturationView;
import us.evveno.android.view.ColorWheelView;

public class ColorPreference extends DialogPreference {

    /**
     * newInstance puts the preference key in the arguments, and the base class uses it to find the
     * preference.
     */
    public static class ColorPickerDialog extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener, ColorWheelView.OnColorChangeListener, TextWatcher {

        private int color;
        private ColorWheelView wheelView;
        private ColorBrightnessView brightnessView;
        private ColorSaturationView saturationView;
        private float[] hsv;
        private TextView hexText;
        /**
         * True while the dialog writes into its own widgets, so the listener calls those writes
         * trigger are ignored.
         */
        private boolean updating;

        public ColorPreference getPreference() {
            return (ColorPreference) super.getPreference();
        }

        public static ColorPickerDialog newInstance(String key) {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle arguments = new Bundle(1);
            arguments.putString("key", key);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On first creation the color comes from the preference; after recreation the saved
            // color is used, so edits in progress survive rotation, and hsv is rebuilt from it
            // either way.
            if (savedInstanceState == null) {
                ColorPreference preference = getPreference();
                color = getColor(preference);
            } else {
                color = savedInstanceState.getInt("ColorPreferenceDialogFragment.color");
            }
            hsv = new float[3];
            Color.colorToHSV(color, hsv);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            wheelView = view.findViewById(R.id.colorPicker);
            wheelView.setHSV(hsv);
            wheelView.setOnColorChangeListener(this);

            brightnessView = view.findViewById(R.id.colorBrightness);
            brightnessView.setHSV(hsv);
            brightnessView.setOnSeekBarChangeListener(this);

            saturationView = view.findViewById(R.id.colorSaturation);
            saturationView.setHSV(hsv);
            saturationView.setOnSeekBarChangeListener(this);

            hexText = view.findViewById(R.id.colorCode);
            // The text is set before the watcher is attached, so the initial value does not reach
            // afterTextChanged.
            hexText.setText(formatColor(color));
            hexText.addTextChangedListener(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("ColorPreferenceDialogFragment.color", color);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                ColorPreference preference = getPreference();
                if (preference.callChangeListener(color)) {
                    preference.setColor(color);
                }
            }
        }

        @Override
        public void onColorChanged(float[] hsv) {
            if (!updating) {
                // The wheel only changes hue, so nothing happens unless the hue differs;
                // saturation and brightness in this.hsv are kept.
                if (this.hsv[0] != hsv[0]) {
                    this.hsv[0] = hsv[0];
                    color = Color.HSVToColor(this.hsv);
                    updating = true;
                    brightnessView.setHSV(hsv);
                    saturationView.setHSV(hsv);
                    hexText.setText(formatColor(color));
                    updating = false;
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
            if (byUser && !updating) {
                updating = true;
                // Progress is read as a percentage, for example 75 becomes brightness 0.75.
                float value = (float) progress / 100.0f;
                // The bar is identified by reference to decide whether brightness or saturation
                // changed.
                if (seekBar == brightnessView) {
                    if (hsv[2] != value) {
                        hsv[2] = value;
                        saturationView.setHSV(hsv);
                        color = Color.HSVToColor(hsv);
                    }
                } else if (seekBar == saturationView) {
                    if (hsv[1] != value) {
                        hsv[1] = value;
                        brightnessView.setHSV(hsv);
                        color = Color.HSVToColor(hsv);
                    }
                }
                // The wheel and hex text are refreshed even when the value did not change.
                wheelView.setHSV(hsv);
                wheelView.invalidate();
                hexText.setText(formatColor(color));
                updating = false;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!this.updating) {
                this.updating = true;
                try {
                    // Hex text is parsed and forced opaque, so "FF8800" gives 0xFFFF8800; invalid
                    // or partial text such as "#F" throws and is ignored, leaving the color as it
                    // was and the typed text untouched.
                    int color = Integer.parseInt(s.toString(), 16) | 0xff000000;
                    if (this.color != color) {
                        this.color = color;
                        Color.colorToHSV(color, this.hsv);
                        wheelView.setHSV(this.hsv);
                        wheelView.invalidate();
                        brightnessView.setHSV(this.hsv);
                        saturationView.setHSV(this.hsv);
                    }
                } catch (NumberFormatException e) {
                }
                this.updating = false;
            }
        }
    }

    /**
     * color is the current value; defaultHex is the XML default, captured in onGetDefaultValue for
     * comparison in setColor.
     */
    private int color;
    private String defaultHex;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResources();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResources();
    }

    /**
     * The widget layout supplies the colorCircle view, and the dialog layout supplies the IDs read
     * in onBindDialogView.
     */
    protected void setLayoutResources() {
        setWidgetLayoutResource(R.layout.preference_widget_color);
        setDialogLayoutResource(R.layout.preference_dialog_color);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View preview = holder.findViewById(R.id.colorCircle);
        tintImage(preview);
    }

    /**
     * Views that are not an ImageView are left untinted.
     */
    private void tintImage(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    /**
     * The hex is uppercase without alpha and compared with the default ignoring case; when equal,
     * null is passed to persistString instead of the hex, and notifyChanged rebinds the view so
     * the circle is retinted.
     */
    public void setColor(int color) {
        this.color = color;
        String hex = '#' + formatHex(color);
        if (hex.equalsIgnoreCase(defaultHex)) {
            persistString(null);
        } else {
            persistString(hex);
        }
        notifyChanged();
    }

    static String formatColor(int color) {
        return formatHex(color);
    }

    private static String formatHex(int color) {
        // The mask drops alpha and leaves six uppercase hex digits, for example 0x80FF8800 gives
        // "FF8800".
        return String.format("%06X", 0xFFFFFF & color);
    }

    @Override
    protected void onSetInitialValue(Object value) {
        // Uses the persisted string, else the default handed in; Color.parseColor throws
        // IllegalArgumentException on a malformed string, and with neither present color stays 0.
        String hex = getPersistedString((String) value);
        if (hex != null) {
            setColor(Color.parseColor(hex));
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Also remembers the default hex as a side effect, so setColor can recognise it later.
        return defaultHex = a.getString(index);
    }

    static int getColor(ColorPreference preference) {
        return preference.color;
    }
}
