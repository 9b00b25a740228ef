/*
 * Views a run of linked Page2D pages, from startPage along next links for count pages, and queries
 * the points they hold. The extrema, root and intersection finders each walk the pages through
 * iterator and skip pages whose active flag is false. They collect PointValue objects whose
 * position lies in an inclusive start to end range into a TreeSet, so results come back in
 * PointValue's natural order, and points equal under that ordering are merged. The At variants
 * read only one path index per page.
 */
package paging;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

public class Page2DSet implements Iterable<Page2D> {

	public final Page2D startPage, endPage;

	public final int count, size;

	public Page2DSet(Page2D start, Page2D end, int count, int size) {
		this.startPage = start;
		this.endPage = end;
		this.count = count;
		this.size = size;
	}

	/**
	 * Scans every path of each active page, skips paths without a point list, and keeps only Min,
	 * Max, Inflection and both discontinuity kinds.
	 */
	public Set findExtrema(double start, double end) {
		Set items = new TreeSet();
		for (Iterator pages = iterator(); pages.hasNext();) {
			Page2D p = (Page2D)pages.next();
			if (!p.active)
				continue;
			Iterator i = p.iterator();
			while(i.hasNext()) {
				Limit lim = (Limit)i.next();
				List coords = lim.getPoints();
				if (coords == null)
					continue;
				Iterator it = coords.iterator();
				while(it.hasNext()) {
					PointValue pt = (PointValue)it.next();
					PointKind h = pt.kind;
					if (h == PointKind.Min || h == PointKind.Max || h == PointKind.Inflection || h == PointKind.DiscontinuityV || h == PointKind.DiscontinuityS) {
						if (pt.position >= start && pt.position <= end) {
							items.add(pt);
						}
					}
				}
			}

		}

		return items;
	}

	/**
	 * Pages whose path list is missing or has no entry at limitIndex are skipped rather than
	 * failing, e.g. limitIndex 2 on a page with two paths.
	 */
	public Set findExtremaAt(double start, double end, int limitIndex) {
		Set items = new TreeSet();
		for (Iterator pages = iterator(); pages.hasNext();) {
			Page2D p = (Page2D)pages.next();
			if (!p.active)
				continue;
			List l = p.getPaths();			
			if (l == null || limitIndex >= l.size())
				continue;
			Limit lim = (Limit)l.get(limitIndex);
			List coords = lim.getPoints();
			if (coords == null)
				continue;
			Iterator it = coords.iterator();
			while(it.hasNext()) {
				PointValue pt = (PointValue)it.next();
				PointKind h = pt.kind;
				if (h == PointKind.Min || h == PointKind.Max || h == PointKind.Inflection || h == PointKind.DiscontinuityV || h == PointKind.DiscontinuityS) {
					if (pt.position >= start && pt.position <= end) {
						items.add(pt);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Takes every node of each visible contour whatever its kind; hidden contours contribute
	 * nothing.
	 */
	public Set findIntersectionsBetween(double start, double end) {
		Set items = new TreeSet();
		for (Iterator pages = iterator(); pages.hasNext();) {
			Page2D p = (Page2D)pages.next();
			if (!p.active)
				continue;
			Collection c = p.getIntersections();
			Iterator i = c.iterator();
			while(i.hasNext()) {
				Contour contour = (Contour)i.next();
				if (contour.hidden)
					continue;
				Iterator c2 = contour.nodes.iterator();
				while(c2.hasNext()) {
					PointValue pt = (PointValue)c2.next();
					if (pt.position >= start && pt.position <= end)
						items.add(pt);
				}
			}
		}
		return items;
	}

	/**
	 * Compares against page keys, not positions. Keys outside the start and end page keys are
	 * rejected at once; otherwise the walk follows next links until a page with that key is found,
	 * and returns null if the chain ends first.
	 */
	public Page2D pageFor(long toPosition) {
		if (toPosition < startPage.key || toPosition > endPage.key)
			return null;
		Page2D page = startPage;
		while(page != null) {
			if (toPosition == page.key)
				break;
			page = page.next;
		}
		return page;
	}

	/**
	 * Counts pages instead of testing for null, so it stops after count pages even when the last
	 * page has further next links. Index starts at 1, so count 3 yields the start page and two
	 * successors, and count 0 yields nothing.
	 */
	public Iterator iterator() {
		return new Iterator() {
			Page2D current = startPage;
			int index = 1;

			public Page2D next() {
				Page2D page = current;
				if (index < count) {
					current = current.next;
					++index;
					return page;
				} else if (index == count) {
					current = null;
					++index;
					return page;
				} else {
					throw new NoSuchElementException();
				}
			}

			public boolean hasNext() {
				return index <= count;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

	/**
	 * Same walk as findExtrema, but keeps only points of kind Root.
	 */
	public Set findRootsBetween(double start, double end) {
		Set items = new TreeSet();
		for (Iterator pages = iterator(); pages.hasNext();) {
			Page2D p = (Page2D)pages.next();
			if (!p.active)
				continue;
			Iterator i = p.iterator();
			while(i.hasNext()) {
				Limit lim = (Limit)i.next();
				List coords = lim.getPoints();
				if (coords == null)
					continue;
				Iterator it = coords.iterator();
				while(it.hasNext()) {
					PointValue pt = (PointValue)it.next();
					PointKind h = pt.kind;
					if (h == PointKind.Root) {
						if (pt.position >= start && pt.position <= end)
							items.add(pt);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Root counterpart of findExtremaAt, with the same skipping of short or missing path lists.
	 */
	public Set findRootsAt(double start, double end, int limitIndex) {
		Set items = new TreeSet();
		for (Iterator pages = iterator(); pages.hasNext();) {
			Page2D p = (Page2D)pages.next();
			if (!p.active)
				continue;
			List l = p.getPaths();
			if (l == null || limitIndex >= l.size())
				continue;
			Limit lim = (Limit)l.get(limitIndex);
			List coords = lim.getPoints();
			if (coords == null)
				continue;
			Iterator it = coords.iterator();
			while(it.hasNext()) {
				PointValue pt = (PointValue)it.next();
				PointKind h = pt.kind;
				if (h == PointKind.Root) {
					if (pt.position >= start && pt.position <= end) {
						items.add(pt);
					}
				}
			}
		}
		return items;
	}

	public String toString() {
		return "Page2DSet [startPage=" + startPage + ", endPage=" + endPage + ", count=" + count + ", size=" + size + "]";
	}
}
