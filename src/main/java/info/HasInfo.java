/*
 * Gives a node's ExprInfo, the record of its symbol, precedence and operation.
 */
package info;

/** A node that carries the description of its operator or function. */
public interface HasInfo {
    ExprInfo getInfo();
}
