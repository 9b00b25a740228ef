/*
 * Kotlin function type whose invoke takes one argument and returns one object.
 */
package app.functions;

public interface UnaryFunction extends kotlin.Function {
    Object invoke(Object t);
}
