package formula;

/**
 * Style of a text element.
 */
public class TextStyle extends RenderStyle {
}
