/*
 * Sets its padding from its kind before Literal measures the text: infix signs get space on both
 * sides, separators only after, prefix and postfix none.
 */
package formula;

import android.graphics.RectF;

/**
 * An operator sign. Infix signs get space on both sides, more when the options ask for spacing.
 */
public class OperatorNode extends Literal {
    public enum OperatorKind { Infix, Prefix, Postfix, Separator }

    final OperatorKind kind;

    public OperatorNode(RenderStyle style, String sign, OperatorKind kind) {
        super(style, sign);
        this.kind = kind;
    }

    @Override
    public void layout(RenderContext context, LegendBase parent) {
        inherit(context, parent);
        // In text sizes, so at size 20 a spaced infix sign gets 5 pixels on each side.
        float space = resolved.spaced ? 0.25f : 0.15f;
        before = kind == OperatorKind.Infix ? space : 0;
        after = kind == OperatorKind.Infix || kind == OperatorKind.Separator ? space : 0;
        super.layout(context, parent);
    }
}
