/*
 * Immutable apart from specialsEnabled, which starts false and is the only field that can change
 * after construction.
 */
package paging;

/**
 * How pages are sampled: the domain (start, end; null for none), the step between samples and
 * the text encoding of an export.
 */
public class GraphOptions {
	public final String start, end, step;
	public final GraphConstants.TextEncoding encoding;
	public boolean specialsEnabled;

	public GraphOptions(String start, String end, String step, GraphConstants.TextEncoding encoding) {
		this.start = start;
		this.end = end;
		this.step = step;
		this.encoding = encoding;
	}
}
