/*
 * Lets a NumberPicker draw each of its integer values as latitude text.
 */
package us.evveno.android.graph;

/**
 * Formats picker values with Graph3DFragment.formatLatitude.
 */
public final class LatitudeFormatter implements NumberPicker.Formatter {
    @Override
    public final String format(int value) {
        return Graph3DFragment.formatLatitude(value);
    }
}
