/*
 * Caches pages by key. Each page is created on its first request and linked to any neighbour that
 * already exists, so the links form whatever order the pages are requested in.
 */
package paging;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps the pages of one function, pageSize samples each, linked to their neighbours.
 */
public class PointSource {
	private final int pageSize;
	private final Map<Long, Page2D> pages = new HashMap<Long, Page2D>();

	public PointSource(int pageSize) {
		// Kept at 1 or more so that the floorDiv calls below never divide by zero.
		this.pageSize = Math.max(1, pageSize);
	}

	private Page2D page(long key) {
		Page2D page = pages.get(key);
		if (page == null) {
			page = new Page2D(key, pageSize);
			pages.put(key, page);
			Page2D prev = pages.get(key - 1), next = pages.get(key + 1);
			if (prev != null) {
				prev.next = page;
				page.previous = prev;
			}
			if (next != null) {
				next.previous = page;
				page.next = next;
			}
		}
		return page;
	}

	/**
	 * The pages covering samples start (inclusive) to end (exclusive).
	 */
	public synchronized Page2DSet getPages(long start, long end) {
		// floorDiv keeps negative samples on negative pages: with pageSize 100, sample -1 is on
		// page -1, and start 0 with end 250 gives pages 0 to 2. An end at or before start still
		// yields the single page that holds start.
		long first = Math.floorDiv(start, (long) pageSize);
		long last = Math.max(first, Math.floorDiv(end - 1, (long) pageSize));
		for (long k = first; k <= last; k++)
			page(k);
		return new Page2DSet(pages.get(first), pages.get(last), (int) (last - first + 1), pageSize);
	}

	public Iterable<Page2D> range(long start, long end) {
		return getPages(start, end);
	}
}
