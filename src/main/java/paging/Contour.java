/*
 * Plain holder for a contour's node and edge lists, plus closed and hidden flags.
 */
package paging;

import java.util.List;

public class Contour {
	public List nodes, edges;
	public boolean closed, hidden;
}
