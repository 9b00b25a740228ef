/*
 * An opaque colour chosen in a dialog with a hue wheel, brightness and saturation bars and a hex
 * text field, kept as both an HSV array and a colour int. Each control pushes its change into the
 * others, and the updating flag makes the callbacks this triggers return at once. originalColor is
 * the committed colour shown in the row's circle, and currentColor is the choice being edited. The
 * edit is saved as '#RRGGBB' only when the dialog is confirmed; a cancel resets it to
 * originalColor. setColor must have created hsv before the dialog is bound.
 */
package us.evveno.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import us.evveno.android.common.R;

public class ColorPreference extends DialogPreference implements TextWatcher, SeekBar.OnSeekBarChangeListener, ColorWheelView.OnColorChangeListener {
	private ImageView circleView;
	private ColorWheelView colorWheel;
	private ColorBrightnessView brightnessView;
	private ColorSaturationView saturationView;
	private TextView colorCodeView;

	private int originalColor;

	private int currentColor;
	private float[] hsv;
	private boolean updating;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayouts();
	}

	public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayouts();
	}

	protected void initLayouts() {
		setWidgetLayoutResource(R.layout.preference_widget_color);
		setDialogLayoutResource(R.layout.preference_dialog_color);
	}

	/**
	 * Resets both colours and builds a new hsv array; for example 0xFF336699 is saved as
	 * "#336699", which Color.parseColor reads back in onSetInitialValue.
	 */
	protected void setColor(int color) {
		originalColor = color;
		currentColor = color;
		hsv = new float[3];
		Color.colorToHSV(color, hsv);
		persistString('#' + toHexString(color));
		if (circleView != null) {
			circleView.setColorFilter(color);
		}
	}

	@Override
	public void onColorChanged(float[] hsv) {
		// Only the hue is taken from the wheel, so the saturation and brightness set by the bars
		// are kept.
		if (!updating && this.hsv[0] != hsv[0]) {
			this.hsv[0] = hsv[0];
			currentColor = Color.HSVToColor(this.hsv);
			updating = true;
			brightnessView.setHSV(hsv);
			saturationView.setHSV(hsv);
			colorCodeView.setText(toHexString(currentColor));
			updating = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!updating) {
			updating = true;
			try {
				// Alpha is forced to opaque, so "336699" gives 0xFF336699 and a partly typed "33"
				// gives 0xFF000033; text that is not hex throws and is ignored.
				int color = Integer.parseInt(s.toString(), 16) | 0xFF000000;
				if (currentColor != color) {
					currentColor = color;
					Color.colorToHSV(currentColor, hsv);
					colorWheel.setHSV(hsv);
					colorWheel.invalidate();
					brightnessView.setHSV(hsv);
					saturationView.setHSV(hsv);
				}
			} catch (NumberFormatException e) {
				// incomplete or invalid hex code: keep the current color
			}
			// Reached after both a good parse and a caught failure, so the flag is never left set.
			updating = false;
		}
	}

	protected String toHexString(int color) {
		// Drops the alpha byte and pads to six upper-case digits, e.g. 0xFF00A0FF gives "00A0FF".
		return String.format("%06X", 0xFFFFFF & color);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		colorWheel = view.findViewById(R.id.colorPicker);
		colorWheel.setHSV(hsv);
		colorWheel.setOnColorChangeListener(this);

		brightnessView = view.findViewById(R.id.colorBrightness);
		brightnessView.setHSV(hsv);
		brightnessView.setOnSeekBarChangeListener(this);

		saturationView = view.findViewById(R.id.colorSaturation);
		saturationView.setHSV(hsv);
		saturationView.setOnSeekBarChangeListener(this);

		colorCodeView = view.findViewById(R.id.colorCode);
		colorCodeView.setText(toHexString(currentColor));
		// The listener is added after the text is set, so loading the initial code does not fire
		// afterTextChanged.
		colorCodeView.addTextChangedListener(this);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		circleView = view.findViewById(R.id.colorCircle);
		// The row shows the committed colour, not the one still being edited in the dialog.
		circleView.setColorFilter(originalColor);
	}

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			if (callChangeListener(currentColor)) {
				setColor(currentColor);
			}
		} else {
			// Refills the same hsv array from the committed colour, so the next opening starts
			// from it again.
			Color.colorToHSV(originalColor, hsv);
			currentColor = originalColor;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default is a colour string such as "#FF0000", parsed later by onSetInitialValue.
		return a.getString(index);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && !updating) {
			updating = true;
			// Progress is read as a percentage, e.g. 75 gives 0.75 for the HSV component.
			float p = progress/100f;
			if (seekBar == brightnessView) {
				if (hsv[2] != p) {
					hsv[2] = p;
					saturationView.setHSV(hsv);
					currentColor = Color.HSVToColor(hsv);
				}
			} else if (seekBar == saturationView) {
				if (hsv[1] != p) {
					hsv[1] = p;
					brightnessView.setHSV(hsv);
					currentColor = Color.HSVToColor(hsv);
				}
			}
			colorWheel.setHSV(hsv);
			colorWheel.invalidate();
			colorCodeView.setText(toHexString(currentColor));
			updating = false;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// With nothing saved, getPersistedString returns null and no colour is set.
		String hex = restorePersistedValue ? getPersistedString(null) : (String) defaultValue;
		if (hex != null) {
			setColor(Color.parseColor(hex));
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
}
