/*
 * LegendBase.inherit applies this colour after all options, so it overrides them.
 */
package formula;

import ua.ColorValue;

/**
 * Style of a rendered element; a set colour overrides the one of the options.
 */
public class RenderStyle {
    public ColorValue color;
}
