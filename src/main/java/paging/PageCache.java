/*
 * Keeps every Page3D it creates in a concurrent map keyed by tile column, tile row and surface,
 * and hands out linked grids of them. getRegion covers a coordinate rectangle at each surface
 * level from levels-1 down to 0. It reuses stored pages, creates missing ones, links neighbours
 * along x and y, and chains the corner pages of successive levels through diagonal.
 */
package paging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PageCache {

	private final int tileWidth, tileHeight;
	private final int levels;
	private final ConcurrentMap pages;
	
	public PageCache(int tileWidth, int tileHeight, int levels) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.levels = levels;
		this.pages = new ConcurrentHashMap();
	}
	
	/**
	 * Floors toward negative infinity, e.g. with tileWidth 10, x values -1 and -10 map to page -1
	 * and x -11 maps to page -2, so tiles keep the same width on both sides of zero.
	 */
	private Page3D.PageKey pageKey(long x, long y, int s) {
		// Don't use x/tileWidth because of fractional rounding in java...
		long px = (x >= 0) ? (x/tileWidth) : ((x+1) / tileWidth - 1);
		long py = (y >= 0) ? (y/tileHeight) : ((y+1) / tileHeight - 1);
		return new Page3D.PageKey(px, py, s);
	}
	
	/**
	 * The max bounds are exclusive, since the high key comes from maxX-1 and maxY-1. The method is
	 * synchronized so concurrent calls do not relink the same pages at once.
	 */
	public synchronized MeshSet getRegion(long minX, long maxX, long minY, long maxY) {
		int s = levels-1;
		Page3D low = null, high = null;
		while(true) {
			Page3D.PageKey lowKey = pageKey(minX, minY, s),
				highKey = pageKey(maxX-1, maxY-1, s);
			Page3D start = (Page3D)pages.get(lowKey);
			Page3D previous = null;
			for(long x = lowKey.pageX; x <= highKey.pageX; x++) {
				if (start == null) {
					Page3D.PageKey key = new Page3D.PageKey(x, lowKey.pageY, s);
					if ((start = (Page3D)pages.get(key)) == null) {
						start = new Page3D(key, tileWidth, tileHeight);
						pages.put(key, start);
					}
					if (previous != null) {
						previous.nextX = start;
						start.prevX = previous;
					}
				} 
				previous = start;
				// In each column the top page is linked to the previous column's top page. Pages
				// down the column are then found or created and linked vertically, and each is
				// also linked horizontally to the page in the same row of the previous column,
				// which is already built.
				Page3D current = start, next = previous.nextY;
				for(long y = lowKey.pageY+1; y <= highKey.pageY; y++) {
					if (next == null) {
						Page3D.PageKey key = new Page3D.PageKey(x, y, s);
						if ((next = (Page3D)pages.get(key)) == null) {
							next = new Page3D(key, tileWidth, tileHeight);
							pages.put(key, next);
						}
						current.nextY = next;
						next.prevY = current;
					}
					if (current.prevX != null) {
						Page3D currentPrev = current.prevX.nextY;
						if (currentPrev != null) {
							currentPrev.nextX = next;
							next.prevX = currentPrev;
						}
					}
					current = next;
					next = current.nextY;					
				} 
				start = previous.nextX;
			}
			// Each level's low and high corners point diagonal to the corners of the level built
			// before, so the level 0 corners passed on lead up through every level; the top
			// level's diagonal stays null.
			Page3D oldLow = (Page3D)pages.get(lowKey);
			oldLow.diagonal = low; 
			low = oldLow;
			Page3D oldHigh = (Page3D)pages.get(highKey);
			oldHigh.diagonal = high;
			high = oldHigh;
			if (--s < 0) 
				break;
		}
		// The counts are inclusive tile spans, e.g. pageX 2 to 4 gives 3 columns.
		MeshSet set = new MeshSet(low, high, (int) (high.key.pageX-low.key.pageX+1), (int) (high.key.pageY-low.key.pageY+1), levels, tileWidth, tileHeight);
		return set;
	}
	
}
