/*
 * Holds one tile of a two-dimensional grid of cells at one surface level, identified by a PageKey
 * of tile column, tile row and surface. initCells fills a row-major array of (sizeX+1) by
 * (sizeY+1) cells whose coordinates run from the tile start to its end inclusive, so edge cells
 * share coordinates with the neighbouring tile's cells. computeSegments must follow it: it turns
 * each column and each row of cells into a Segment of coordinate, value, tangent and handle
 * arrays. Row, column and rectangle iterators walk the cell array, and PageCache wires the next,
 * previous and diagonal links.
 */
package paging;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Page3D {

	public static class PageKey {
		final long pageX;
		final long pageY;
		public final int surface;

		public PageKey(long pageX, long pageY, int surface) {
			this.pageX = pageX;
			this.pageY = pageY;
			this.surface = surface;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof PageKey))
				return false;
			PageKey terms = (PageKey)obj;
			if (pageX != terms.pageX)
				return false;
			if (pageY != terms.pageY)
				return false;
			if (surface != terms.surface)
				return false;
			return true;
		}

		/**
		 * Folds the high and low halves of each long as Long.hashCode does, so keys that are equal
		 * under equals share a hash.
		 */
		public int hashCode() {
			int result = 1;
			result = 31 * result + (int)(pageX ^ (pageX >>> 32));
			result = 31 * result + (int)(pageY ^ (pageY >>> 32));
			result = 31 * result + surface;
			return result;
		}

		public String toString() {
			return "PageKey [pageX=" + pageX + ", pageY=" + pageY + ", surface=" + surface + "]";
		}
	}

	public final PageKey key;
	public final int sizeX, sizeY;

	public Segment[] segments;
	public Cell[] cells; 
	public boolean cached, ready;
	Page3D nextX, nextY, diagonal;
	Page3D prevX, prevY;

	public Page3D(PageKey key, int sizeX, int sizeY) {
		this.key = key;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
	}

	/**
	 * Lays out the iterator's cells in order. Each cell takes one slot, recorded in indices, and a
	 * cell with a forward point along the chosen axis adds a second slot right after it. Cell
	 * coordinates are multiplied by the factor passed as origin, while forward points are copied
	 * as they are. The arrays hold the size+1 cell slots plus ten extra slots, and pointCount is
	 * the number of slots filled.
	 */
	private Segment buildSegment(Iterator it, boolean alongX, double origin) {
		int size = alongX ? sizeX : sizeY;
		int COUNT = size+1, N = COUNT+5+5;
		double[] cs = new double[N];
		double[] cv = new double[N];
		float[] tangents = new float[N];
		float[] tangentValues = new float[N];
		int[] indices = new int[COUNT];
		Handle[] handles = new Handle[N];

		int start = 0, count = 0;
		while(it.hasNext()) {
			Cell c = (Cell)it.next();

			cs[start] = (alongX ? c.x : c.y) * origin;
			cv[start] = c.value;
			tangents[start] = (float)c.tangentX;
			tangentValues[start] = (float)c.tangentY;
			// A cell without a handle gets one marked shared and keeps it, so the column segment
			// and the row segment that pass through the same cell hold the same handle; forward
			// points always get a fresh handle.
			if (c.handle == null) {
				c.handle = new Handle();
				c.handle.shared = true;
			}
			handles[start] = c.handle;
			indices[count++] = start++;
			if ((alongX ? c.forwardX : c.forwardY) != null) {
				Point p = alongX ? c.forwardX : c.forwardY;
				cs[start] = p.x;
				cv[start] = p.y;
				tangents[start] = (float)c.tangentX;
				tangentValues[start] = (float)c.tangentY;
				handles[start] = new Handle();
				start++;
			}
		}
		Segment s = new Segment();
		s.coords = cs;
		s.values = cv;
		s.tangents = tangents;
		s.tangentValues = tangentValues;
		s.indices = indices;
		s.handles = handles;
		s.pointCount = start;
		return s;
	}

	/**
	 * The cell at index x + y*(sizeX+1) has coordinates (startX+x, startY+y); e.g. sizeX 4 and
	 * sizeY 3 give 20 cells, and cellAt(2,1) is index 7.
	 */
	public void initCells() {
		Cell[] cells = new Cell[(sizeX+1) * (sizeY+1)];
		long valueY = getStartY();
		int index = 0;
		for(int y = 0; y <= sizeY; y++) {
			long valueX = getStartX();
			for(int x = 0; x <= sizeX; x++) {
				Cell c = new Cell(valueX, valueY);
				cells[index] = c;
				++index;
				++valueX;
			}
			++valueY;
		}
		this.cells = cells;
	}

	/**
	 * Needs cells from initCells. Column segments fill slots 0 to sizeX and row segments follow
	 * from sizeX+1, e.g. sizeX 4 and sizeY 3 give 9 segments, with row 1 at slot 6. Each segment's
	 * origin is the scaled coordinate of its first cell.
	 */
	public void computeSegments(double xFactor, double yFactor) {
		Segment rx[] = new Segment[1+sizeX+sizeY+1];
		for(int x = 0; x <= sizeX; x++) {
			Cell cell = cells[x];
			Iterator it = columnIterator(x, 0);
			Segment s = buildSegment(it, false, yFactor);
			s.origin = cell.x*xFactor;
			rx[x] = s;
		}
		for(int y = 0; y <= sizeY; y++) {
			Cell cell = cells[(1+sizeX) * y];
			Iterator it = rowIterator(0, y);
			Segment s = buildSegment(it, true, xFactor);
			s.origin = cell.y*yFactor;
			rx[1+sizeX+y] = s;
		}
		this.segments = rx;
	}

	/**
	 * A tile's end equals the next tile's start because cells include both edges; e.g. pageX 2
	 * with sizeX 4 spans 8 to 12.
	 */
	public long getEndX() {
		return key.pageX * sizeX + sizeX;
	}
	public long getEndY() {
		return key.pageY * sizeY + sizeY;
	}
	public long getStartX() {
		return key.pageX * sizeX;
	}
	public long getStartY() {
		return key.pageY * sizeY;
	}
	public Cell cellAt(int x, int y) {
		return cells[x+y * (1+sizeX)];
	}
	public Iterator rowIterator(int x, int y) {
		return new RowIterator(x, y);
	}
	public Iterator rectIterator(int x, int y, int sizeX, int sizeY) {
		return new RectIterator(x, y, sizeX, sizeY);
	}

	public Iterator columnIterator(int fromX, int fromY) {
		return new ColumnIterator(fromX, fromY);
	}

	/**
	 * Walks one row from column x through sizeX, with the row starting at y times the stride
	 * sizeX+1.
	 */
	private final class RowIterator implements Iterator {
		private final int base;
		private  int x;
		RowIterator(int x, int y) {
			this.x = x;
			this.base = y * (1+Page3D.this.sizeX);
		}
		public Cell next() {
			int sz = sizeX;
			if (x <= sz) {
				return cells[base+x++];
			} else {
				throw new NoSuchElementException();
			}
		}

		public boolean hasNext() {
			return x <= sizeX;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Walks one column from row fromY downward, stepping by the row stride sizeX+1.
	 */
	private final class ColumnIterator implements Iterator {
		private final int base;
		private  int y;
		ColumnIterator(int x, int y) {
			this.y = y;
			this.base = x;
		}
		public Cell next() {
			int sz = sizeY;
			if (y <= sz) {
				return cells[base+(1+Page3D.this.sizeX) * y++];
			} else {
				throw new NoSuchElementException();
			}
		}
		public boolean hasNext() {
			return y <= sizeY;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Yields rx cells per row for ry rows, starting at (fx, fy). E.g. stride 5, fx 1, fy 1, rx 2
	 * and ry 2 start at index 6 and end at 16, returning indices 6, 7, 11 and 12.
	 */
	private final class RectIterator implements Iterator {
		private final int end;
		private final int rx;
		private int count = 0;
		private int index = 0;
		RectIterator(int fx, int fy, int rx, int ry) {
			this.index = fx+ fy * (1+Page3D.this.sizeX);
			this.end =  fx + (fy+ry) * (1+Page3D.this.sizeX);
			this.rx = rx;
		}
		public Cell next() {
			if (index < end) {
				Cell cell = cells[index + (count++)];
				if (count >= rx) {
					count = 0;
					index += (Page3D.this.sizeX+1);
				}
				return cell;
			} else {
				throw new NoSuchElementException();
			}
		}
		public boolean hasNext() {
			return index < end;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public String toString() {
		return "Page3D [key=" + key + ", sizeX=" + sizeX + ", sizeY=" + sizeY + "]";
	}
}
