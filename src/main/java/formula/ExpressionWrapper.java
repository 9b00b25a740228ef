/*
 * A row box with a given style, whose content setInner replaces with exactly one element.
 */
package formula;

/**
 * A row holding one element.
 */
public class ExpressionWrapper extends Box {
    public ExpressionWrapper(RenderStyle style) {
        super(ROW);
        this.style = style;
    }

    public void setInner(LegendBase inner) {
        children.clear();
        children.add(inner);
    }
}
