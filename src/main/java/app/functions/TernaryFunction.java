/*
 * Kotlin function type whose invoke takes three arguments and returns one object.
 */
package app.functions;

public interface TernaryFunction extends kotlin.Function {
    Object invoke(Object t1, Object t2, Object t3);
}
