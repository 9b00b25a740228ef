/*
 * Kotlin function type whose invoke takes two arguments and returns one object.
 */
package app.functions;

public interface BinaryFunction extends kotlin.Function {
    Object invoke(Object t1, Object t2);
}
