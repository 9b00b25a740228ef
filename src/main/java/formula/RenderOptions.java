/*
 * Read during layout: editable gives empty rows a typing box, and spaced widens the space around
 * operators.
 */
package formula;

import ua.ColorValue;

/**
 * Options of a rendered expression. A zero text size or null colour takes the enclosing one.
 */
public class RenderOptions {
    public ColorValue color;
    public float textSize;
    public boolean wrapText = true;
    public boolean spaced;
    public boolean editable = true;
    public boolean centered;
}
