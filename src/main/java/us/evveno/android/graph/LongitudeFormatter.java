/*
 * Lets a NumberPicker draw each of its integer values as longitude text.
 */
package us.evveno.android.graph;

/**
 * Formats picker values with Graph3DFragment.formatLongitude.
 */
public final class LongitudeFormatter implements NumberPicker.Formatter {
    @Override
    public final String format(int value) {
        return Graph3DFragment.formatLongitude(value);
    }
}
