/*
 * Kotlin function type whose invoke takes four arguments and returns one object.
 */
package app.functions;

public interface QuaternaryFunction extends kotlin.Function {
    Object invoke(Object t1, Object t2, Object t3, Object t4);
}
