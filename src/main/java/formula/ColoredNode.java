package formula;

/**
 * Style that gives an element its own colour.
 */
public class ColoredNode extends RenderStyle {
}
