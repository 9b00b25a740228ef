/*
 * A hit test for a drawn element: given a point in the element's own coordinates, it returns the
 * LegendBase part under that point.
 */
package edit;

import formula.LegendBase;

/**
 * An element that can tell which of its parts lies under a point of its own coordinates.
 */
public interface InteractiveElement {
    LegendBase hitElement(float x, float y, Object unused);
}
