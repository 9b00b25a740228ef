/*
 * Iterating a Limit walks its samples in order. points stays null until setPoints stores a search
 * result, so null means the path has not been searched yet.
 */
package paging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One path of a page: its samples in order (a NaN y breaks the line), the special points found on
 * it (null until searched) and the intercept positions already computed.
 */
public class Limit implements Iterable<PointValue> {
	public final List<PointValue> samples = new ArrayList<PointValue>();
	private List<PointValue> points;
	/**
	 * A copy-on-write set lets threads record and test intercepts without locking. accepts matches
	 * only exact double equality, so a position recomputed with rounding error counts as a new
	 * one.
	 */
	private final Set<Double> intercepts = new CopyOnWriteArraySet<Double>();

	public Iterator<PointValue> iterator() {
		return samples.iterator();
	}

	public List<PointValue> getPoints() {
		return points;
	}

	public void setPoints(List<PointValue> points) {
		this.points = points;
	}

	public boolean accepts(double pos) {
		return intercepts.contains(pos);
	}

	public void accept(double pos) {
		intercepts.add(pos);
	}
}
