/*
 * Kotlin function type whose invoke takes no arguments and returns one object.
 */
package app.functions;

public interface NullaryFunction extends kotlin.Function {
    Object invoke();
}
