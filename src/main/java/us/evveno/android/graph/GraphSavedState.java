/*
 * Carries a graph view's state across save and restore by writing its fields into a Parcel after
 * the parent view's state. The private Parcel constructor reads them back in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both in step. Booleans
 * travel as the ints 0 or 1, and the BigDecimal bounds travel as their string forms.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;

import java.math.BigDecimal;

public class GraphSavedState extends View.BaseSavedState {
    BigDecimal xMin, xMax;
    double xScale, yScale;
    boolean showGrid, showAxes, showLabels;
    long rangeStart, rangeEnd;
    int selectedIndex;
    boolean animated;
    int colorIndex;
    String title;
    float scrollX, scrollY;
    int viewWidth, viewHeight;
    SparseBooleanArray checkedItems;

    /**
     * Reached only through CREATOR when the system rebuilds the state from a parcel.
     */
    private GraphSavedState(Parcel in) {
        super(in);
        xMin = new BigDecimal(in.readString());
        xMax = new BigDecimal(in.readString());
        xScale = in.readDouble();
        yScale = in.readDouble();
        showGrid = in.readInt() != 0;
        showAxes = in.readInt() != 0;
        showLabels = in.readInt() != 0;
        rangeStart = in.readLong();
        rangeEnd = in.readLong();
        selectedIndex = in.readInt();
        animated = in.readInt() != 0;
        colorIndex = in.readInt();
        title = in.readString();
        scrollX = in.readFloat();
        scrollY = in.readFloat();
        viewWidth = in.readInt();
        viewHeight = in.readInt();
        checkedItems = in.readSparseBooleanArray();
    }

    /**
     * Used when saving; the caller fills the fields before writing, and xMin and xMax must be
     * non-null because writeToParcel calls toString on them.
     */
    GraphSavedState(Parcelable superState) {
        super(superState);
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The string form keeps the exact decimal, so a bound of 0.1 comes back as 0.1 rather than
        // as the nearest double.
        out.writeString(xMin.toString());
        out.writeString(xMax.toString());
        out.writeDouble(xScale);
        out.writeDouble(yScale);
        out.writeInt(showGrid ? 1 : 0);
        out.writeInt(showAxes ? 1 : 0);
        out.writeInt(showLabels ? 1 : 0);
        out.writeLong(rangeStart);
        out.writeLong(rangeEnd);
        out.writeInt(selectedIndex);
        out.writeInt(animated ? 1 : 0);
        out.writeInt(colorIndex);
        out.writeString(title);
        out.writeFloat(scrollX);
        out.writeFloat(scrollY);
        out.writeInt(viewWidth);
        out.writeInt(viewHeight);
        out.writeSparseBooleanArray(checkedItems);
    }

    /**
     * The Parcelable contract requires this static creator so the system can recreate single
     * instances and arrays.
     */
    public static final Parcelable.Creator<GraphSavedState> CREATOR
                = new Parcelable.Creator<GraphSavedState>() {

        @Override
        public GraphSavedState createFromParcel(Parcel in) {
            return new GraphSavedState(in);
        }

        @Override
        public GraphSavedState[] newArray(int size) {
            return new GraphSavedState[size];
        }
    };
}
