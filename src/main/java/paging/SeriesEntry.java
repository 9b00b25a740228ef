/*
 * Holds two references set once: function is read through getFunction and extra directly, both
 * exactly as they were given.
 */
package paging;

/**
 * One series of a function: the expression to evaluate, or the GraphFunction of a point list.
 */
public class SeriesEntry {
	private final Object function;
	public final Object extra;

	public SeriesEntry(Object function, Object extra) {
		this.function = function;
		this.extra = extra;
	}

	public Object getFunction() {
		return function;
	}
}
