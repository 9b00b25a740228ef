/*
 * Each draw and each touch picks the orientation by whether the view is wider than it is tall.
 * onTouchEvent adds up the drag in item units; turn converts whole items into value steps, keeps
 * the remainder as the offset that onDraw shifts the labels by, and reports every move to the
 * listener. On release the offset is snapped to a whole item and then cleared. Labels go through
 * the formatter when one is set.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of values min..max that turns as it is dragged along its long side. While dragging it
 * reports the value under the centre and the fraction dragged past it (the inertia offset).
 */
public class NumberPicker extends View {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal, float inertia);
	}

	private final Paint selectorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Length of one item slot, 40 dp in pixels; drag distances are divided by it.
	 */
	private final float itemSize;
	private int minValue, maxValue, value;
	private boolean wrap;
	private Formatter formatter;
	private OnValueChangeListener listener;
	private float lastPos, dragged;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		selectorWheelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		selectorWheelPaint.setTextAlign(Paint.Align.CENTER);
		selectorWheelPaint.setColor(Color.BLACK);
		itemSize = 40 * density;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Re-clamps the current value into the new range.
		setValue(value);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		value = clamp(v);
		invalidate();
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		invalidate();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		this.wrap = wrap;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public int getMinHeight() {
		return (int) (itemSize * 3);
	}

	public int getMaxHeight() {
		return (int) (itemSize * 5);
	}

	public Paint getSelectorWheelPaint() {
		return selectorWheelPaint;
	}

	private int clamp(int v) {
		// With wrap, values cycle, so for 0..359, -1 becomes 359 and 360 becomes 0. Without wrap,
		// or when max is below min, values are pinned to the ends.
		int n = maxValue - minValue + 1;
		if (wrap && n > 0)
			return minValue + Math.floorMod(v - minValue, n);
		return Math.max(minValue, Math.min(maxValue, v));
	}

	private boolean isHorizontal() {
		return getWidth() > getHeight();
	}

	private String text(int v) {
		return formatter != null ? formatter.format(v) : String.valueOf(v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean horizontal = isHorizontal();
		float cx = getWidth() / 2f, cy = getHeight() / 2f - (selectorWheelPaint.ascent() + selectorWheelPaint.descent()) / 2;
		// Slots on each side of the centre: a 200 px height with 40 px items gives 3, so seven
		// labels are drawn.
		int count = (int) ((horizontal ? getWidth() : getHeight()) / itemSize) / 2 + 1;
		for (int i = -count; i <= count; i++) {
			int v = value + i;
			if (!wrap && (v < minValue || v > maxValue))
				continue;
			// A positive offset moves every label toward the start, following the drag.
			float d = (i - dragged) * itemSize;
			canvas.drawText(text(clamp(v)), horizontal ? cx + d : cx, horizontal ? cy : cy + d, selectorWheelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pos = isHorizontal() ? event.getX() : event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPos = pos;
			dragged = 0;
			// Stops parent views from taking over the drag once it has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving toward smaller coordinates, up or left, makes dragged grow.
			dragged += (lastPos - pos) / itemSize;
			lastPos = pos;
			turn(false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = Math.round(dragged);
			turn(true);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the value by the whole items dragged and reports the rest as the offset.
	 */
	private void turn(boolean settle) {
		// The cast truncates toward zero, so -1.4 gives one step back with -0.4 left over.
		int steps = (int) dragged;
		int old = value;
		int v = clamp(value + steps);
		// When clamping changed the target, at a fixed end or when wrapping past one (359 plus 1
		// becomes 0), the offset is dropped.
		if (v != value + steps)
			dragged = 0;
		else
			dragged -= steps;
		// Without wrap, the offset cannot point beyond the first or last value.
		if (!wrap && ((v == maxValue && dragged > 0) || (v == minValue && dragged < 0)))
			dragged = 0;
		value = v;
		if (settle)
			dragged = 0;
		if (listener != null)
			listener.onValueChange(this, old, value, dragged);
		invalidate();
	}
}
