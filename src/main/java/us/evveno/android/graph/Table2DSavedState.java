/*
 * Holds a table view's state across recreation: scale, row count, x and y indexes and selected
 * rows. Scale and row count travel as decimal strings so they stay exact. The Parcel constructor
 * must read in the same order and types that writeToParcel writes.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Table2DSavedState extends View.BaseSavedState {
   public static final Parcelable.Creator<Table2DSavedState> CREATOR = new Parcelable.Creator<Table2DSavedState>() {
      @Override
      public Table2DSavedState createFromParcel(Parcel parcel) {
         return new Table2DSavedState(parcel);
      }

      @Override
      public Table2DSavedState[] newArray(int i) {
         return new Table2DSavedState[i];
      }
   };
   BigDecimal scale;
   int[] selectedRows;
   BigInteger rowCount;
   int xIndex;
   int yIndex;

   private Table2DSavedState(Parcel parcel) {
      super(parcel);
      this.scale = new BigDecimal(parcel.readString());
      this.rowCount = new BigInteger(parcel.readString());
      this.xIndex = parcel.readInt();
      this.yIndex = parcel.readInt();
      // A null array written by writeIntArray comes back as null.
      this.selectedRows = parcel.createIntArray();
   }

   Table2DSavedState(Parcelable parcelable) {
      super(parcelable);
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      super.writeToParcel(parcel, i);
      // scale and rowCount must be set before writing, or toString throws a NullPointerException.
      parcel.writeString(this.scale.toString());
      parcel.writeString(this.rowCount.toString());
      parcel.writeInt(this.xIndex);
      parcel.writeInt(this.yIndex);
      parcel.writeIntArray(this.selectedRows);
   }
}
