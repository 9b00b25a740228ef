/*
 * Callbacks that legend rows make on whatever controls the legend; item-specific ones name the
 * LegendItem, and the booleans are results returned to the row.
 */
package us.evveno.android.graph;

/**
 * What the legend rows report: an item checked, its series type chosen, a part of it tapped, the
 * legend dragged, a drag begun, and the legend laid out.
 */
public interface LegendController {
	boolean setChecked(LegendModel.LegendItem item, boolean checked);

	void setType(LegendModel.LegendItem item, int position);

	boolean onItemTapped(LegendModel.LegendItem item, String name);

	void drag(int dx, int dy);

	boolean beginScroll();

	void position();
}
