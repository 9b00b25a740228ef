/*
 * Reaches tiles by walking links from low: nextY steps between rows and nextX along a row. Only
 * level 0 is iterated here; high, levels and the tile sizes are just stored.
 */
package paging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tiles of a region, pagesX by pagesY at level 0, from the low corner page. low.diagonal leads
 * to the coarser levels.
 */
public class MeshSet implements Iterable<Page3D> {
	public final Page3D low, high;
	public final int pagesX, pagesY, levels, tileWidth, tileHeight;
	public final int rowCount;

	public MeshSet(Page3D low, Page3D high, int pagesX, int pagesY, int levels, int tileWidth, int tileHeight) {
		this.low = low;
		this.high = high;
		this.pagesX = pagesX;
		this.pagesY = pagesY;
		this.levels = levels;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.rowCount = pagesY;
	}

	/**
	 * Row i of pages along x; reverseY counts rows from the far end, reverseX walks x backwards.
	 */
	public Iterable<Page3D> getRow(int i, boolean reverseX, boolean reverseY) {
		List<Page3D> row = new ArrayList<Page3D>();
		Page3D p = low;
		// Example: with pagesY = 4, row 0 with reverseY starts three nextY links up. If a link on
		// the way is null, the row comes back empty.
		for (int y = reverseY ? pagesY - 1 - i : i; y > 0 && p != null; y--)
			p = p.nextY;
		for (int x = 0; x < pagesX && p != null; x++, p = p.nextX) {
			// Inserting at the front reverses the row, so the last page along x comes first.
			if (reverseX)
				row.add(0, p);
			else
				row.add(p);
		}
		return row;
	}

	public Iterator<Page3D> iterator() {
		// Builds a fresh list of every row on each call, starting with row 0.
		List<Page3D> all = new ArrayList<Page3D>();
		for (int i = 0; i < rowCount; i++)
			for (Page3D p : getRow(i, false, false))
				all.add(p);
		return all.iterator();
	}
}
