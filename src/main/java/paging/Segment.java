/*
 * The arrays may be longer than pointCount, so loops must stop at pointCount rather than at an
 * array's length.
 */
package paging;

/**
 * One line of a mesh tile; only the first pointCount entries of the arrays are valid.
 */
public class Segment {
	public double[] coords, values;
	public float[] tangents, tangentValues;
	public int[] indices;
	public Handle[] handles;
	public int pointCount;
	public double origin;
}
