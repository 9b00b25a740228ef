package paging;

import core.FocusHelper;

/**
 * A parsed z = f(x, y): its text, expression and variables. A text that does not parse keeps its
 * error, which building a mesh throws.
 */
public class VertexSource {
	public String text;
	public Object expression;
	public FocusHelper xVariable, yVariable;
	public RuntimeException error;
}
