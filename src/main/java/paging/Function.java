/*
 * A plain mutable holder with no logic of its own: every field is public and starts as null or
 * false until a caller fills it.
 */
package paging;

import java.util.List;
import java.util.Set;

import value.StringNode;

/**
 * A function as plotted: its text, parsed expression, kind, variable labels and series. A text
 * that does not parse keeps its error, which building points throws.
 */
public class Function {

	public enum FunctionKind {
		Y_fX, X_fY, X_fT, Y_fT, P_xy, R_fA
	}

	public String name;
	public Object expression;
	public Set dependencies;
	public FunctionKind kind;
	public StringNode xLabel, yLabel;
	public List<SeriesEntry> series;
	public Function base;
	public boolean pointMode;
	public String label;
	public RuntimeException error;
}
