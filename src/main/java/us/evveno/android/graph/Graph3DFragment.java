/*
 * The 3D graph screen: it supplies the default expression, layout and menus, and drives the camera
 * of its Graph3DView through two number pickers. The vertical picker maps positions 0..36 to
 * latitudes from 90° down to -90° in 5° steps. The horizontal picker maps 0..71 to longitudes
 * 0°..355°. Each pick sets the camera angle and asks the view to redraw, while onRangeChanged and
 * onViewStateRestored move the pickers back to match the camera. The picker margins follow the
 * graph's bottom line, and without pro the input, history, keyboard and delete button are locked.
 */
package us.evveno.android.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import util.PreferenceUtils;
import us.evveno.android.calc.edu.R;

public class Graph3DFragment extends GraphFragment {

	/**
	 * Latitude picker; it is created in onViewCreated, so it is null before the view exists.
	 */
	private NumberPicker verticalPicker;
	/**
	 * Longitude picker; callbacks that can run before the view exists check it for null.
	 */
	private NumberPicker horizontalPicker;

	@Override
	public String getDefaultExpression() {
		return "sin(xy)";
	}

	@Override
	public String getHistoryName() {
		// Without pro, no history name is returned.
		return PreferenceUtils.isProEnabled() ? "graph3d_history" : null;
	}

	@Override
	public GraphMode getType() {
		return GraphMode.graph3d;
	}

	@Override
	public int getTitleResId() {
		return R.string.graph3d_name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.graph3d_view, root, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.options_graph3d, menu);
		menu.findItem(R.id.menuGraph2D).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The shared menu items are added after this fragment's own menu is inflated.
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem load = menu.findItem(R.id.menuLoad);
		if (!PreferenceUtils.isProEnabled()) {
			// Without pro the load item stays visible but cannot be used.
			load.setEnabled(false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The activity decides whether the switch to 2D is offered.
		if (activity.shouldHideModeMenu()) {
			menu.findItem(R.id.menuGraph2D).setVisible(false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		verticalPicker = view.findViewById(R.id.verticalScroll);
		verticalPicker.setMinValue(0);
		// 37 positions of 5° cover -90° to 90°.
		verticalPicker.setMaxValue(36);
		verticalPicker.setFormatter(value -> formatLatitude(value));
		// No wrapping, because latitude stops at the poles.
		verticalPicker.setWrapSelectorWheel(false);
		// The fractional offset is passed on, so the camera can rest between 5° steps while
		// scrolling.
		verticalPicker.setOnValueChangedListener((numberPicker, oldValue, newValue, offset) ->
				onLatitudePicked(Graph3DFragment.this, numberPicker, oldValue, newValue, offset));

		horizontalPicker = view.findViewById(R.id.horizontalScroll);
		horizontalPicker.setMinValue(0);
		// 72 positions of 5° make a full 360°, and position 71 is 355°.
		horizontalPicker.setMaxValue(71);
		horizontalPicker.setFormatter(value -> formatLongitude(value));
		// Wrapping lets longitude go round past 355° back to 0°.
		horizontalPicker.setWrapSelectorWheel(true);
		horizontalPicker.setOnValueChangedListener((numberPicker, oldValue, newValue, offset) ->
				onLongitudePicked(Graph3DFragment.this, numberPicker, oldValue, newValue, offset));
	}

	private void resetCamera() {
		// Vertical 15 shows 5*(18-15) = 15° and horizontal 3 shows 5*3 = 15°, which matches the
		// camera angles set below.
		verticalPicker.setValue(15);
		horizontalPicker.setValue(3);
		Graph3DView g = (Graph3DView) mGraphView;
		g.setCameraLong(15.0f);
		g.setCameraLat(15.0f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onViewCreated, so both pickers and the graph view already exist.
		resetCamera();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuGraph2D) {
			activity.setGraphMode(GraphMode.graph2d.name());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBottomLineChanged(int bottomLine, int bottomLineHeight) {
		// The pickers move before the base class handles the new bottom line.
		updatePickerMargins(bottomLine, bottomLineHeight);
		super.onBottomLineChanged(bottomLine, bottomLineHeight);
	}

	@Override
	public void onResume() {
		super.onResume();
        // This reapplies the margins from the view's current bottom line, since the layout may
        // have changed while paused.
        updatePickerMargins(mGraphView.getBottomLine(), mGraphView.getBottomLineHeight());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Graph3DView g = (Graph3DView) mGraphView;
		// This inverts onLatitudePicked: a latitude of 15 gives round(18 - 3) = 15.
		verticalPicker.setValue(Math.round(18 - g.getCameraLat() / 5));
		// A longitude of 15 gives round(3) = 3.
		horizontalPicker.setValue(Math.round(g.getCameraLong() / 5));
	}

	@Override
	public void onRangeChanged(float i, float j) {
		if (verticalPicker != null) {
			// A latitude of -45 gives 18 - round(-9) = 27.
			verticalPicker.setValue(18 - Math.round(j / 5));
		}
		if (horizontalPicker != null) {
			horizontalPicker.setValue(Math.round(i / 5));
		}
	}

	// Places the pickers above the bottom line and hides them when the parent is too short.
	private void updatePickerMargins(int bottomLineY, int smallMargin) {
		if (horizontalPicker == null) {
			return;
		}
		// The horizontal picker sits just above the bottom line, by bottomLine plus its height.
		int smallBottomMargin = bottomLineY + smallMargin;
		((ViewGroup.MarginLayoutParams) horizontalPicker.getLayoutParams()).bottomMargin = smallBottomMargin;
		horizontalPicker.requestLayout();

		View parent = (View) verticalPicker.getParent();
		// An unmeasured parent reports height 0, so the grandparent is measured instead; if there
		// is none, only the horizontal picker is updated.
		if (parent.getHeight() == 0) {
			parent = (View) parent.getParent();
			if (parent == null) {
				return;
			}
		}

		int pickerMin = verticalPicker.getMinHeight();
		int pickerMax = verticalPicker.getMaxHeight();
		int bigMargin;
		// When the free height above the margin exceeds the picker's maximum height, the vertical
		// picker is centred in it. For example, a parent of 1000 with margin 200 and max 400 gives
		// 800 of space and a margin of 200 + 200 = 400.
		int space = parent.getHeight() - smallBottomMargin;
		if (space > pickerMax) {
			bigMargin = smallBottomMargin + (space - pickerMax) / 2;
		} else {
			bigMargin = smallBottomMargin;
		}
		((ViewGroup.MarginLayoutParams) verticalPicker.getLayoutParams()).bottomMargin = bigMargin;
		verticalPicker.requestLayout();

		// Both pickers are hidden once the parent is measured and too short for the picker's
		// minimum height. They are shown again only if they were INVISIBLE, so this code never
		// reverses GONE.
		if (parent.getHeight() > 0 && parent.getHeight() - smallBottomMargin < pickerMin) {
			if (verticalPicker.getVisibility() == View.VISIBLE) {
				verticalPicker.setVisibility(View.INVISIBLE);
				horizontalPicker.setVisibility(View.INVISIBLE);
			}
		} else if (verticalPicker.getVisibility() == View.INVISIBLE) {
			verticalPicker.setVisibility(View.VISIBLE);
			horizontalPicker.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void applyTheme(int themeId) {
		super.applyTheme(themeId);

		// The selector wheel text is drawn in the colour that contrasts with the graph background.
		if (((Graph3DView) mGraphView).getSettings().isLightBackground()) {
			verticalPicker.getSelectorWheelPaint().setColor(Color.BLACK);
			horizontalPicker.getSelectorWheelPaint().setColor(Color.BLACK);
		} else {
			verticalPicker.getSelectorWheelPaint().setColor(Color.WHITE);
			horizontalPicker.getSelectorWheelPaint().setColor(Color.WHITE);
		}

		EditText input = activity.getInputView();
		if (!PreferenceUtils.isProEnabled()) {
			// Without pro, keyboard and helper input are detached and history is capped at one
			// entry and disabled. The field is then disabled with fixed text.
			activity.getKeyboard().setListener(null);

			mGraphView.setMaxHistorySize(1);
			history.setMaxSize(1);
			history.setEnabled(false);
			input.setEnabled(false);
			input.setText("sin(xy) [PRO]");

			activity.getInputHelper().setListener(null);
			final View viewById = activity.findViewById(R.id.buttonDelete);
			// The delete button may be absent from the activity's layout.
			if (viewById != null) {
				viewById.setEnabled(false);
			}
		} else {
			input.setEnabled(true);
		}
	}

	@Override
	public void onHistoryChanged(int newModSize) {
		// With pro, a history change re-enables input and delete and rebinds the editor to the
		// history; without pro the lock of applyTheme stays.
		if (PreferenceUtils.isProEnabled()) {
			final EditText input = activity.getInputView();
			input.setEnabled(true);
			activity.getInputHelper().setListener(getEditorState());
			history.bindText(input.getText());

			final View viewById = activity.findViewById(R.id.buttonDelete);
			if (viewById != null) {
				viewById.setEnabled(true);
			}
		} else {
			// Without pro, the base class handles the change.
			super.onHistoryChanged(newModSize);
		}
	}

	static String formatLongitude(int value) {
		// For example, value 3 gives "15°".
		return "" + (5 * value) + '\u00b0';
	}

	static void onLongitudePicked(Graph3DFragment target, NumberPicker picker, int oldVal, int newVal, float offset) {
		// For example, newVal 3 with offset 0.4 gives 3.4 * 5 = 17° of longitude.
		float v = newVal + offset;
		((Graph3DView) target.mGraphView).setCameraLong(v * 5);
		target.mGraphView.requestRedraw();
	}

	static String formatLatitude(int value) {
		// Value 0 gives 90°, 18 gives 0° and 36 gives -90°.
		return "" + (5 * (18 - value)) + '\u00b0';
	}

	static void onLatitudePicked(Graph3DFragment target, NumberPicker picker, int oldVal, int newVal, float offset) {
		// For example, newVal 15 with offset 0.5 gives (18 - 15.5) * 5 = 12.5° of latitude.
		float v = 18 - newVal - offset;
		((Graph3DView) target.mGraphView).setCameraLat(v * 5);
		target.mGraphView.requestRedraw();
	}
}
