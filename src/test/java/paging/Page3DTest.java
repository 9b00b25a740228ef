/*
 * Checks that a rectangle iterator over a 4 by 4 page, once initCells has run, walks cells row by
 * row with x varying first, from (1,1) to (2,2) inclusive, and then stops.
 */
package paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Iterator;

import org.junit.Test;

public class Page3DTest {

	@Test
	public void rectIteratorYieldsOnlyTheRectangle() {
		Page3D page = new Page3D(new Page3D.PageKey(0, 0, 0), 4, 4);
		page.initCells();
		Iterator it = page.rectIterator(1, 1, 2, 2);
		long[][] expected = {{1, 1}, {2, 1}, {1, 2}, {2, 2}};
		for (long[] xy : expected) {
			Cell c = (Cell)it.next();
			assertEquals(xy[0], c.x);
			assertEquals(xy[1], c.y);
		}
		assertFalse(it.hasNext());
	}
}
