package app.functions;

/**
 * Type with no methods of its own; it only extends core.FunctionBase.
 */
public interface FunctionMarker extends core.FunctionBase {
}
