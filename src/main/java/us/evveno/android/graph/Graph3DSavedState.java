/*
 * Holds a 3D graph view's state across recreation: axis ranges and scales, the z range and step,
 * camera angles and zoom, history size, function text and selection. xMin, xMax and yMin travel as
 * BigDecimal strings so they keep full precision, while yMax travels as a double. The Parcel
 * constructor must read fields in exactly the order and types that writeToParcel writes them, or
 * every later field is misread. CREATOR rebuilds an instance from a parcel.
 */
package us.evveno.android.graph;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.math.BigDecimal;

public class Graph3DSavedState extends View.BaseSavedState {
   public static final Parcelable.Creator<Graph3DSavedState> CREATOR = new Parcelable.Creator<Graph3DSavedState>() {
      @Override
      public Graph3DSavedState createFromParcel(Parcel parcel) {
         return new Graph3DSavedState(parcel);
      }

      @Override
      public Graph3DSavedState[] newArray(int i) {
         return new Graph3DSavedState[i];
      }
   };
   float cameraLat;
   float cameraLong;
   float cameraZoom;
   String functionText;
   int historySize;
   int selection;
   BigDecimal xMax;
   BigDecimal xMin;
   float xScale;
   double yMax;
   BigDecimal yMin;
   float yScale;
   double zMax;
   double zMin;
   double zStep;

   private Graph3DSavedState(Parcel parcel) {
      super(parcel);
      // new BigDecimal throws if the string read is null or not a number.
      this.xMin = new BigDecimal(parcel.readString());
      this.xMax = new BigDecimal(parcel.readString());
      this.yMin = new BigDecimal(parcel.readString());
      this.yMax = parcel.readDouble();
      this.xScale = parcel.readFloat();
      this.yScale = parcel.readFloat();
      this.zMin = parcel.readDouble();
      this.zMax = parcel.readDouble();
      this.zStep = parcel.readDouble();
      this.cameraLong = parcel.readFloat();
      this.cameraLat = parcel.readFloat();
      this.cameraZoom = parcel.readFloat();
      this.historySize = parcel.readInt();
      // The function text may be null, which Parcel string writes and reads allow.
      this.functionText = parcel.readString();
      this.selection = parcel.readInt();
   }

   Graph3DSavedState(Parcelable parcelable) {
      // The fields keep their defaults until the saving view fills them in.
      super(parcelable);
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      super.writeToParcel(parcel, i);
      // xMin, xMax and yMin must be set before writing, or toString throws a NullPointerException.
      parcel.writeString(this.xMin.toString());
      parcel.writeString(this.xMax.toString());
      parcel.writeString(this.yMin.toString());
      parcel.writeDouble(this.yMax);
      parcel.writeFloat(this.xScale);
      parcel.writeFloat(this.yScale);
      parcel.writeDouble(this.zMin);
      parcel.writeDouble(this.zMax);
      parcel.writeDouble(this.zStep);
      parcel.writeFloat(this.cameraLong);
      parcel.writeFloat(this.cameraLat);
      parcel.writeFloat(this.cameraZoom);
      parcel.writeInt(this.historySize);
      parcel.writeString(this.functionText);
      parcel.writeInt(this.selection);
   }
}
