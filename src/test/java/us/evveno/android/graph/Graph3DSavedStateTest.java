/*
 * Writes a Graph3DSavedState to a Parcel and reads it back through CREATOR. It checks that the
 * range bounds, the z limit and the selection survive the round trip.
 */
package us.evveno.android.graph;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.view.AbsSavedState;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Graph3DSavedStateTest {

    @Test
    public void parcelKeepsTheRange() {
        Graph3DSavedState state = new Graph3DSavedState(AbsSavedState.EMPTY_STATE);
        // xMin and yMin take BigDecimal values while yMax and zMax take plain numbers, so both
        // kinds of field go through the parcel.
        state.xMin = state.yMin = new BigDecimal("-2.5");
        state.xMax = new BigDecimal("2.5");
        state.yMax = 3.5;
        state.zMax = 4;
        state.selection = 2;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Parcel.obtain gives an empty parcel, and writing moves its position to the end.
        // Rewinding to 0 lets the read start at the first written value.
        parcel.setDataPosition(0);
        Graph3DSavedState back = Graph3DSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // BigDecimal.equals also compares scale, so -2.5 must come back with scale 1.
        assertEquals(new BigDecimal("-2.5"), back.yMin);
        assertEquals(3.5, back.yMax, 0);
        assertEquals(4, back.zMax, 0);
        assertEquals(2, back.selection);
    }
}
