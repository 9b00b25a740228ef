/*
 * Renaming a constant breaks its match with the entries of the resource array.
 */
package paging;

/**
 * How a series is drawn; the names are the entries of R.array.graph2d_types.
 */
public enum SeriesType {
	Line, Points
}
