/*
 * A horizontal legend row that shows one LegendModel item through a check box, a series-type
 * spinner, a label formula view, a value formula view and an error indicator. setItem stores the
 * item, and bindItem copies the item's state into those children and into the row's start margin.
 * User input goes to LegendController: check toggles, spinner choices, error taps, taps hit-tested
 * on the formula views, and drags once the finger passes the touch slop. onInterceptTouchEvent and
 * onTouchEvent share downX, downY and dragging, so one gesture can start in one handler and carry
 * on in the other.
 */
package us.evveno.android.graph;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Arrays;
import java.util.List;

import paging.SeriesType;
import us.evveno.android.calc.edu.R;

public class LegendItemView extends LinearLayoutCompat implements View.OnClickListener {
    /**
     * Both arrays serve twice: onCreateDrawableState reports one of them, and onFinishInflate uses
     * them as keys of the background tint list, so a selected row is tinted with the secondary
     * color and any other row grey.
     */
    private static final int
            FOCUSED_STATE[] = new int[] {android.R.attr.state_focused},
            ACTIVE_STATE[] = new int[] {android.R.attr.state_active};

    private LegendController controller;
    private View errorView;
    private CompoundButton checkBox;
    private MLElementView inputView;
    private MLElementView rangeView;
    private Spinner typeSpinner;
    private LegendModel.LegendItem item;
    /**
     * Type names from R.array.graph2d_types; a spinner position is the index of a SeriesType name
     * in this list.
     */
    private List types;
    /**
     * The touch-down point, with x shifted by this row's left and y by the negated parent scroll,
     * shared by both touch handlers.
     */
    private int downX, downY;
    private int touchSlop;
    /**
     * Becomes true once the Manhattan distance from the down point exceeds touchSlop; cleared on
     * up and cancel.
     */
    private boolean dragging;

    public LegendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Called by the check box's click listener; sends the box's new checked state for this row's
     * item, and does nothing until a controller is set.
     */
    public static void onCheckClicked(LegendItemView view, View v) {
        if (view.controller != null) {
            view.controller.setChecked(view.item, view.checkBox.isChecked());
        }
    }

    /**
     * x and y are in this row's coordinates; the label view is tried first, and the value view
     * only while it is visible; null means neither hit.
     */
    private String hitTest(float x, float y) {
        String ret = null;
        if (inputView != null) {
            ret = inputView.hitTest(x, y, this);
        }
        if (ret == null && rangeView != null && rangeView.getVisibility() == VISIBLE) {
            ret = rangeView.hitTest(x, y, this);
        }
        return ret;
    }

    /**
     * Runs from the constructor, before children are inflated, so it only sets layout flags, the
     * slop and the type-name list.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        setVerticalGravity(Gravity.BOTTOM);
        setBaselineAligned(false);
        Context context = getContext();
        touchSlop =  ViewConfiguration.get(context).getScaledTouchSlop();
        types = Arrays.asList(context.getResources().getStringArray(R.array.graph2d_types));
    }

    /**
     * Requires a non-null item, which setItem checks; each child is null-checked because layouts
     * may omit it.
     */
    public void bindItem() {
        if (checkBox != null) {
            checkBox.setChecked(item.hovered);
        }
        if (typeSpinner != null) {
            // The selection listener only forwards changes while the spinner is enabled, so while
            // the item is visible neither user choices nor the setSelection below reach the
            // controller.
            if (item.isVisible()) {
                typeSpinner.setEnabled(false);
            } else {
                typeSpinner.setEnabled(true);
            }
            typeSpinner.setVisibility(item.isShowingValues() ? View.VISIBLE : View.GONE);
            SeriesType legend = item.seriesType;
            if (legend != null) {
                int newPosition = types.indexOf(legend.name());
                // setSelection is only called when the position differs, so an unchanged type does
                // not fire the listener again.
                if (newPosition != typeSpinner.getSelectedItemPosition()) {
                    typeSpinner.setSelection(newPosition);
                }
            }
        }
        if (inputView != null) {
            inputView.setElement(item.itemLabel);
            inputView.invalidate();
        }
        if (rangeView != null) {
            rangeView.setVisibility(item.hasValue() ? View.VISIBLE : View.GONE);
            rangeView.setElement(item.valueLabel);
            rangeView.invalidate();
        }
        if (errorView != null) {
            if (item.info != null) {
                errorView.setOnClickListener(this);
                errorView.setVisibility(VISIBLE);
            } else {
                errorView.setVisibility(GONE);
            }
        }
        // The item count becomes the start margin in pixels; for example, a count of 24 sets a 24
        // px start margin. The layout params must be MarginLayoutParams, and they are reapplied
        // only when the value changes.
        int count = item.getCount();
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if (count != androidx.core.view.MarginLayoutParamsCompat.getMarginStart(lp)) {
            androidx.core.view.MarginLayoutParamsCompat.setMarginStart(lp, count);
            setLayoutParams(lp);
        }
        // Makes onCreateDrawableState run again, so a change in item.selected reaches the
        // background tint.
        refreshDrawableState();
        invalidate();
    }

    public LegendController getController() {
        return controller;
    }

    public LegendModel.LegendItem getItem() {
        return item;
    }

    @Override
    public void onClick(View v) {
        if (v == errorView) {
            if (controller != null) {
                controller.onItemTapped(item, "error");
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the state merged below; a null item adds no state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (item != null) {
            if (item.selected) {
                mergeDrawableStates(drawableState, FOCUSED_STATE);
            } else {
                mergeDrawableStates(drawableState, ACTIVE_STATE);
            }
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Focused rows are tinted with this color and active rows with 0xFF808080; the check box
        // itself always uses this color.
        final int primaryColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.secondary_daynight);
        int[] colors = { primaryColor, 0xFF808080 };
        int[][] states = {FOCUSED_STATE, ACTIVE_STATE};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(getBackground(), colorStateList);

        // The check box must exist in the layout because it is used without a null check; the
        // spinner and the other children may be missing.
        checkBox = findViewById(R.id.check);
        checkBox.setOnClickListener(new LegendItemClickListener(LegendItemView.this));
        ColorStateList stateList = ColorStateList.valueOf(primaryColor);
        CompoundButtonCompat.setButtonTintList(checkBox, stateList);

        typeSpinner = findViewById(R.id.type);
        if (typeSpinner != null) {
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A disabled spinner means the item is visible, and bindItem relies on that to
                    // keep its own selection changes from reaching setType.
                    if (controller != null && typeSpinner.isEnabled()) {
                        controller.setType(item, position);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
        inputView = findViewById(R.id.input);
        rangeView = findViewById(R.id.range);
        errorView = findViewById(R.id.error);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            ret = true;
        } else {
            // The y origin follows the parent's scroll, so down and move points stay comparable
            // while the parent scrolls; the parent must be a View.
            final int left = getLeft(), top = -((View) getParent()).getScrollY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int)ev.getX() + left;
                    downY = (int)ev.getY() + top;
                    dragging = false;
                    boolean edit = item.owner.isShowValues();
                    // hitTest needs row-local coordinates, so the offsets are removed again; the
                    // local name shadows the field, hence this.item.
                    String item = hitTest(downX - left, downY - top);
                    controller.onItemTapped(this.item, item);
                    if (!edit) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int)ev.getX() + left, y = (int)ev.getY() + top;
                    int dx = x - downX, dy = y - downY;
                    // For example, with a slop of 8, dx 5 and dy -4 give 9, which starts a drag
                    // and stops the parent from intercepting.
                    if (Math.abs(dx) + Math.abs(dy) > touchSlop) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            ret = dragging;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final boolean rtl = androidx.core.view.ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
        final int left = rtl ? -androidx.core.view.MarginLayoutParamsCompat.getMarginStart((ViewGroup.MarginLayoutParams) getLayoutParams()) : getLeft();
        ViewParent parent = getParent();
        final int top = parent == null ? 0 : -((View)parent).getScrollY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int)ev.getX() + left;
                downY = (int)ev.getY() + top;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int)ev.getX() + left, y = (int)ev.getY() + top;
                int dx = downX - x, dy = downY - y;
                // The drag starts only once; later moves send the offset from the original down
                // point each time, not a per-event delta.
                if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;
                }
                if (dragging) {
                    controller.drag(rtl ? -dx : dx, dy);
                }
                break;
        }
        return true;
    }

    public void setController(LegendController controller) {
        this.controller = controller;
    }

    /**
     * A null item is stored but not bound.
     */
    public void setItem(LegendModel.LegendItem item) {
        this.item = item;
        if (item != null) {
            bindItem();
        }
    }
}
