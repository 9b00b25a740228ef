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
import androidx.preference.m_2;

import us.evveno.android.view.ColorBrightnessView;
import us.evveno.android.view.ColorSaturationView;
import us.evveno.android.view.ColorWheelView;

public class ColorPreference extends DialogPreference {

    public static class ColorPickerDialog extends androidx.preference.g_2 implements SeekBar.OnSeekBarChangeListener, ColorWheelView.OnColorChangeListener, TextWatcher {

        private int color;
        private ColorWheelView wheelView;
        private ColorBrightnessView brightnessView;
        private ColorSaturationView saturationView;
        private float[] hsv;
        private TextView hexText;
        private boolean updating;

        private ColorPreference getPreference() {
            return (ColorPreference) q2();
        }

        public static ColorPickerDialog newInstance(String key) {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle arguments = new Bundle(1);
            arguments.putString("key", key);
            dialog.O1(arguments);
            return dialog;
        }

        @Override
        public void G0(Bundle savedInstanceState) {
            super.G0(savedInstanceState);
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
        protected void s2(View view) {
            super.s2(view);
            wheelView = (ColorWheelView) view.findViewById(la.f_2.i);
            wheelView.setHSV(hsv);
            wheelView.setOnColorChangeListener(this);

            brightnessView = (ColorBrightnessView) view.findViewById(la.f_2.f);
            brightnessView.setHSV(hsv);
            brightnessView.setOnSeekBarChangeListener(this);

            saturationView = (ColorSaturationView) view.findViewById(la.f_2.j);
            saturationView.setHSV(hsv);
            saturationView.setOnSeekBarChangeListener(this);

            hexText = (TextView) view.findViewById(la.f_2.h);
            hexText.setText(formatColor(color));
            hexText.addTextChangedListener(this);
        }

        @Override
        public void c1(Bundle outState) {
            super.c1(outState);
            outState.putInt("ColorPreferenceDialogFragment.color", color);
        }

        @Override
        public void u2(boolean positiveResult) {
            if (positiveResult) {
                ColorPreference preference = getPreference();
                if (preference.b(color)) {
                    preference.setColor(color);
                }
            }
        }

        @Override
        public void onColorChanged(float[] hsv) {
            if (!updating) {
                if (this.hsv[0] != hsv[0]) {
                    this.hsv[0] = hsv[0];
                    color = Color.HSVToColor(hsv);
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
                float value = (float) progress / 100.0f;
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

    private int color;
    private String defaultHex;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLabels();
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLabels();
    }

    protected void setDialogLabels() {
        G0(la.h_2.r);
        S0(la.h_2.q);
    }

    @Override
    public void T(m_2 holder) {
        super.T(holder);
        View preview = holder.M(la.f_2.g);
        tintImage(preview);
    }

    private void tintImage(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    public void setColor(int color) {
        this.color = color;
        String hex = '#' + formatHex(color);
        if (hex.equals(defaultHex)) {
            j0(null);
        } else {
            j0(hex);
        }
        N();
    }

    static String formatColor(int color) {
        return formatHex(color);
    }

    private static String formatHex(int color) {
        return String.format("%06X", 0xFFFFFF & color);
    }

    @Override
    protected void d0(Object value) {
        setColor(Color.parseColor(y((String) value)));
    }

    @Override
    protected Object X(TypedArray a, int index) {
        return defaultHex = a.getString(index);
    }

    static int getColor(ColorPreference preference) {
        return preference.color;
    }
}
