/*
 * Holds one page of a one-dimensional paged range: key times size gives its start, and the page
 * spans size units from there. It carries a list of path limits and a lazily created map from
 * integer index to Contour. The map is guarded by the page's own lock and read back as copies,
 * while the path list is replaced whole through setPaths. Pages link to neighbours through next
 * and previous, and callers set the loaded and active flags.
 */
package paging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Page2D implements Iterable {

	private List paths; // List<Limit>
	private Map intersections; //Map<Integer, Contour>

	public Page2D next;
	public Page2D previous;
	public boolean loaded, active;
	public final long key;
	public final long size;

	public Page2D(long key, long size) {
		this.key = key;
		this.size = size;
	}

	/**
	 * Creates the map on first use inside the lock so two first puts cannot each install a
	 * separate map; a second put with the same index replaces the earlier contour.
	 */
	public void putIntersection(int i, Contour c) {
		synchronized (this) {
			if (intersections == null)
				intersections = new HashMap();
			intersections.put(i, c);
		}
	}
	
	/**
	 * Start plus one page size, e.g. key 3 and size 100 give 400, where getStart gives 300.
	 */
	public long getEnd() {
		return key * size + size;
	}
	
	public Contour getIntersection(int i) {
		synchronized (this) {
			if (intersections != null)
				return (Contour)intersections.get(i);
			else
				return null;
		}
	}
	
	/**
	 * Returns a copy so callers can iterate after the lock is released while other threads keep
	 * adding; with no map yet it returns the shared empty list.
	 */
	public Collection getIntersections() {
		synchronized (this) {
			if (intersections != null)
				return new ArrayList(intersections.values());
			else
				return Collections.EMPTY_LIST;
		}						
	}
	
	public Collection getIntersectionEntries() {
		synchronized (this) {
			if (intersections != null)
				return new ArrayList(intersections.entrySet());
			else
				return Collections.EMPTY_LIST;
		}						
	}

	/**
	 * Reads the field once so a concurrent setPaths cannot swap or clear the list between the null
	 * check and the iteration.
	 */
	public Iterator iterator() {
		List list = paths;
		if (list != null) 
			return list.iterator();
		return Collections.emptyListIterator();
	}
	
	public List getPaths() {
		return paths;
	}

	public long getStart() {
		return key * size;
	}
	
	/**
	 * True when no path list is set; otherwise every Limit must accept the position, and the first
	 * one that rejects it ends the scan.
	 */
	public boolean acceptsAll(double pos) {
		List list = paths;
		if (list == null)
			return true;
		Iterator it = list.iterator();
		while(it.hasNext()) {
			Limit limit = (Limit)it.next();
			if (!limit.accepts(pos))
				return false;
		}
		return true;
	}
	
	public void setPaths(List paths) {
		this.paths = paths;
	}

	@Override
	public String toString() {
		return "Page2D [key=" + key + ", size=" + size + ", paths=" + paths + ", intersections=" + intersections + "]";
	}
}
