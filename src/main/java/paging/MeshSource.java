/*
 * Keeps only the two steps and the fill flag; MeshCache.build reads the steps as doubles.
 */
package paging;

import sb.DecimalValue;

/**
 * The grid a mesh is sampled on: cell (i, j) is at x = i * stepX, y = j * stepY.
 */
public class MeshSource {
	public final DecimalValue stepX, stepY;
	public final boolean fill;

	public MeshSource(Object minX, Object maxX, Object minY, Object maxY, DecimalValue stepX, DecimalValue stepY, boolean fill) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.fill = fill;
	}
}
