/*
 * A mutable grid point: x and y are fixed, while value stays NaN until MeshCache.build stores z.
 */
package paging;

/**
 * One grid point of a mesh tile at index (x, y); value is z there (NaN where undefined).
 */
public class Cell {
	public final long x, y;
	public double value = Double.NaN, tangentX, tangentY;
	public Handle handle;
	public Point forwardX, forwardY;

	public Cell(long x, long y) {
		this.x = x;
		this.y = y;
	}
}
