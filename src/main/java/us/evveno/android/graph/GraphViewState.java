/*
 * Parcelable saved state for the graph view: range bounds, step and point counts, selection,
 * history name and size caps. The big numbers are written as strings so they come back exact
 * through BigDecimal and BigInteger. The reading constructor must take the fields in exactly the
 * order writeToParcel writes them.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Helper class for saving the graph state.
 */
public class GraphViewState extends View.BaseSavedState {
	public static final Creator<GraphViewState> CREATOR = new Creator<GraphViewState>() {

		public GraphViewState createFromParcel(Parcel in) {
			return new GraphViewState(in);
		}

		public GraphViewState[] newArray(int size) {
			return new GraphViewState[size];
		}

	};
	int count;
	BigInteger pointCount;
	String historyName;
	int maxHistorySize;
	int maxPointsSize;
	BigDecimal rangeEnd;

	BigDecimal rangeStart;
	int selected;
	BigInteger stepCount;

	private GraphViewState(Parcel in) {
		super(in);
		rangeStart = new BigDecimal(in.readString());
		rangeEnd = new BigDecimal(in.readString());
		stepCount = new BigInteger(in.readString());
		pointCount = new BigInteger(in.readString());
		selected = in.readInt();
		count = in.readInt();
		historyName = in.readString();
		maxHistorySize = in.readInt();
		maxPointsSize = in.readInt();
	}

	/**
	 * Leaves every field unset; the range and count fields must be assigned before writeToParcel,
	 * which calls toString on them.
	 */
	GraphViewState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(rangeStart.toString());
		out.writeString(rangeEnd.toString());
		out.writeString(stepCount.toString());
		out.writeString(pointCount.toString());
		// The order below must match the reads in the Parcel constructor.
		out.writeInt(selected);
		out.writeInt(count);
		out.writeString(historyName);
		out.writeInt(maxHistorySize);
		out.writeInt(maxPointsSize);
	}
}
