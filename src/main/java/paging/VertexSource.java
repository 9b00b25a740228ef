/*
 * Filled by MeshCache.parse and read by MeshCache.build, which throws error before it uses
 * expression.
 */
package paging;

import core.Variable;

/**
 * A parsed z = f(x, y): its text, expression and variables. A text that does not parse keeps its
 * error, which building a mesh throws.
 */
public class VertexSource {
	public String text;
	public Object expression;
	public Variable xVariable, yVariable;
	public RuntimeException error;
}
