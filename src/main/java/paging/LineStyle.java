/*
 * Enumerates four line styles: None, Solid, Dash and Dot.
 */
package paging;

public enum LineStyle {
	None, Solid, Dash, Dot
}
