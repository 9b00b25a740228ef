/*
 * Points are mutable, so changing a coordinate of one already held in a sorted set breaks that
 * set's order.
 */
package paging;

/**
 * One point of a path. position is the parameter the point was computed at (x for y=f(x), t for
 * parametric curves). Points order by position, then x, then y.
 */
public class PointValue implements Comparable<PointValue> {
	public double x, y, position;
	public PointKind kind;

	public PointValue(double x, double y, double position, PointKind kind) {
		this.x = x;
		this.y = y;
		this.position = position;
		this.kind = kind;
	}

	/**
	 * Double.compare places NaN after every number and -0.0 before 0.0, so sorting puts points
	 * with NaN positions last.
	 */
	public int compareTo(PointValue o) {
		int c = Double.compare(position, o.position);
		if (c == 0)
			c = Double.compare(x, o.x);
		return c != 0 ? c : Double.compare(y, o.y);
	}

	public String toString() {
		// Prints the kind and coordinates, such as "Root(1.0, 0.0)".
		return kind + "(" + x + ", " + y + ")";
	}
}
