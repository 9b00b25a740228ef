package app.functions;

/**
 * Type with no methods of its own; it only extends kotlin.Function.
 */
public interface FunctionKind extends kotlin.Function {
}
