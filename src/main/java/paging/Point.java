/*
 * A mutable pair of double coordinates, both zero until assigned.
 */
package paging;

public class Point {
	public double x, y;
}
