package app.functions;

/**
 * Function type with three arguments; arguments and result are untyped.
 */
public interface TernaryFunction extends core.FunctionBase {
    Object invoke(Object t1, Object t2, Object t3);
}
