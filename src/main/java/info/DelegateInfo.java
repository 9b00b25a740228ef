/*
 * Has only a private constructor and no factory, so no instance is created. It would carry a null
 * symbol and operation at precedence 200.
 */
package info;

/** Info of a delegating node; none is ever made (DelegatingNode.getInfo is null). */
public class DelegateInfo extends ExprInfo {
    private DelegateInfo() {
        super(null, 200, Kind.BINARY, null);
    }
}
