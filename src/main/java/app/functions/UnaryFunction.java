package app.functions;

/**
 * Function type with one argument; argument and result are untyped.
 */
public interface UnaryFunction extends core.FunctionBase {
    Object invoke(Object t);
}
