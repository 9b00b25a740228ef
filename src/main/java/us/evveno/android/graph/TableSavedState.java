/*
 * Carries the table views' state through a saved-state parcel. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so any field that is added, removed or
 * moved must change in both places together. Big numbers travel as decimal strings, and a null
 * string stands for a null field.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Saved state of the 3D table (steps, offsets, digits, selection, legend scroll) and of the
 * standalone TableView (row offset, scroll, selection, column precisions). Null numbers round-trip
 * as null.
 */
public class TableSavedState extends View.BaseSavedState {
	/**
	 * The platform looks up this static CREATOR field to rebuild the state from a parcel.
	 */
	public static final Parcelable.Creator<TableSavedState> CREATOR = new Parcelable.Creator<TableSavedState>() {
		public TableSavedState createFromParcel(Parcel parcel) {
			return new TableSavedState(parcel);
		}

		public TableSavedState[] newArray(int size) {
			return new TableSavedState[size];
		}
	};

	BigDecimal stepX, stepY;
	BigInteger offsetX, offsetY;
	int maxDigits, selectedIndex, legendScrollY;
	String selectedName;
	long rowOffset;
	int scrollX, scrollY, selectedPosition, totalCount;
	int[] precisions;

	TableSavedState(Parcelable superState) {
		super(superState);
	}

	private TableSavedState(Parcel in) {
		super(in);
		String s = in.readString();
		// A string such as "0.5" comes back through new BigDecimal("0.5") with the same value and
		// scale that toString wrote.
		stepX = s == null ? null : new BigDecimal(s);
		s = in.readString();
		stepY = s == null ? null : new BigDecimal(s);
		s = in.readString();
		offsetX = s == null ? null : new BigInteger(s);
		s = in.readString();
		offsetY = s == null ? null : new BigInteger(s);
		maxDigits = in.readInt();
		selectedIndex = in.readInt();
		legendScrollY = in.readInt();
		selectedName = in.readString();
		rowOffset = in.readLong();
		scrollX = in.readInt();
		scrollY = in.readInt();
		selectedPosition = in.readInt();
		totalCount = in.readInt();
		// createIntArray gives back null when a null array was written, so precisions may be null
		// after a restore.
		precisions = in.createIntArray();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(stepX == null ? null : stepX.toString());
		out.writeString(stepY == null ? null : stepY.toString());
		out.writeString(offsetX == null ? null : offsetX.toString());
		out.writeString(offsetY == null ? null : offsetY.toString());
		out.writeInt(maxDigits);
		out.writeInt(selectedIndex);
		out.writeInt(legendScrollY);
		out.writeString(selectedName);
		out.writeLong(rowOffset);
		out.writeInt(scrollX);
		out.writeInt(scrollY);
		out.writeInt(selectedPosition);
		out.writeInt(totalCount);
		out.writeIntArray(precisions);
	}
}
