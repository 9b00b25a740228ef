/*
 * Each PointValue carries one of these, and its toString prints the constant's name.
 */
package paging;

/**
 * The kind of a point on a path: a plain sample or one of the special points.
 */
public enum PointKind {
	None, Root, Min, Max, Inflection, DiscontinuityV, DiscontinuityS, Intercept, Intersection
}
